package res;

import in.mellavo.crossword.go.R;

/**
 * The app's drawable resources under the names the notification and banner code uses.
 */
public abstract class DrawableIds {
   public static int largeIcon = R.drawable.ic_launcher;

   public static int appIcon = R.drawable.ic_launcher;

   public static int notifDrawable = R.drawable.notif_icon;

}
