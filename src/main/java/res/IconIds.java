package res;

import in.mellavo.crossword.go.R;

/**
 * The app's drawable resources under the names the notification and banner code uses.
 */
public abstract class IconIds {
   public static int smallIcon = R.drawable.ic_stat_notify;

   public static int notifIcon = R.drawable.notif_icon;

}
