package app.cydara;

import android.app.Activity;

/**
 * Holds the game's activity for sharing data with the sister games (sharing.GameDataSharing).
 */
public class SharedDataBridge {
    public static Activity activity;

    public static void setActivity(Activity activity) {
        SharedDataBridge.activity = activity;
    }
}
