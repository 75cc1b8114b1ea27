package res;

import in.mellavo.crossword.go.R;

/**
 * The app's string resources under the names the notification and banner code uses.
 */
public abstract class StringIds {
   public static int channelName = R.string.notif_channel_name;

   public static int title = R.string.update_notif_title;

   public static int text = R.string.update_notif_text;

   public static int alarmTitle = R.string.alarm_title;

}
