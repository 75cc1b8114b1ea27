package resources;

/**
 * These are literal ids rather than R references, so they go stale if resource numbering changes.
 */
public abstract class DrawableIds {
   public static int iconId = 2131558811;

   public static int bannerId = 2131558812;

   public static int badgeId = 2131558813;

}
