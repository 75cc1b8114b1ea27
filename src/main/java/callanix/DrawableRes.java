/*
 * Holds one int value in a public static field, assigned when the class loads.
 */
package callanix;

public abstract class DrawableRes {
   public static int iconDrawable;

   static {
      iconDrawable = 2131558428;
   }
}
