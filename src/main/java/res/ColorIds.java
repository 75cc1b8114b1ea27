package res;

import in.mellavo.crossword.go.R;

/**
 * The app's color resources under the names the notification and banner code uses.
 */
public abstract class ColorIds {
   public static int bannerBackground = R.color.banner_background;

}
