package ads;

import android.app.Activity;

/**
 * Holds the game activity for the ad side; AppInfo.init sets it first, before the other context
 * setters.
 */
public class AdConfig2 {
    public static Activity activity;

    public static void init(Activity activity) {
        AdConfig2.activity = activity;
    }
}
