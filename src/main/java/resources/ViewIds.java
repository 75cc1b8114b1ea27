/*
 * Holds eight R.id values in non-final static ints, so readers get whatever value is current
 * rather than a copy fixed at compile time.
 */
package resources;

public abstract class ViewIds {
   public static int headerId = R.id.headerId;

   public static int footerId = R.id.footerId;

   public static int containerId = R.id.containerId;

   public static int rowId = R.id.rowId;

   public static int labelId = R.id.labelId;

   public static int buttonId = R.id.buttonId;

   public static int iconId = R.id.iconId;

   public static int imageId = R.id.imageId;

}
