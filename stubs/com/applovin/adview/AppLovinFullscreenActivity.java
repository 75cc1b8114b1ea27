// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): the screen a full-screen ad is shown on, until it is closed.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * The ad's screen, an activity over the app's own. The ad counts as closed when this screen goes:
 * the player closes it (back), its ad ends, or the app brings its own screen back over it (a
 * CLEAR_TOP relaunch of the app's activity). Nothing is drawn: the screen is a plain black page.
 */
public class AppLovinFullscreenActivity extends Activity {
    /** The close of the ad that was last put on screen, until its screen comes up. */
    private static Runnable pendingClose;
    private static AppLovinFullscreenActivity current;

    private Runnable close;

    /** Puts an ad on screen; onClose runs once the screen goes. */
    public static void open(Context context, Runnable onClose) {
        pendingClose = onClose;
        Intent intent = new Intent(context, AppLovinFullscreenActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The ad's own end: its screen is finished and the ad closed, whether or not the screen came up. */
    public static void finishShown(Runnable onClose) {
        AppLovinFullscreenActivity screen = current;
        if (screen != null && screen.close == onClose) {
            screen.finish();
        }
        onClose.run();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        close = pendingClose;
        pendingClose = null;
        current = this;
        FrameLayout page = new FrameLayout(this);
        page.setBackgroundColor(Color.BLACK);
        setContentView(page);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) {
            current = null;
        }
        if (close != null) {
            close.run();
        }
    }
}
