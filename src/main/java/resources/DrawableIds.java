package resources;

/**
 * These are non-final copies of R.layout values of the native ad layouts, so callers read them at
 * run time rather than as compile-time constants.
 */
public abstract class DrawableIds {
   public static int nativeSmallLayoutId = R.layout.crackle_native_small;

   public static int nativeLargeLayoutId = R.layout.crackle_native_large;

   public static int nativeMediumLayoutId = R.layout.crackle_native_medium;

}
