/*
 * A Flutter activity that reuses the engine held by CalraTro instead of creating its own, so Dart
 * state carries over between launches. startActivity stores the message in a static field before
 * launching, and once the engine is attached, configureFlutterEngine sends it over the message
 * channel. The lifecycle callbacks report each state change to Dart through CalraTro, notify
 * GameBridge and analytics, and keep the window in immersive full screen whenever it has focus.
 */
package calratro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.safedk.android.utils.Logger;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import app.bridge.AnalyticsTracker;
import app.bridge.AppInfo;
import app.notif.GameBridge;

/**
 * Hosts the shared engine from CalraTro rather than creating its own.
 */
public class FlutterHostActivity extends FlutterActivity {
    /**
     * True from onResume until onStop.
     */
    public static boolean resumed;
    /**
     * Holds the message from the most recent startActivity call; configureFlutterEngine reads it.
     */
    public static String pendingMessage;

    public static boolean getIsFlutterActivityStartPending() {
        return false;
    }

    /**
     * A null intent is ignored instead of being passed to startActivity.
     */
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String message) {
        // Stored before the launch, because the new activity reads it later on its own schedule.
        pendingMessage = message;
        // Start the new Intent
        Intent intent = new Intent(context, FlutterHostActivity.class);
        startActivityLogged(context, intent);
        Log.i("CalraTro", "About to send to flutter - ");
    }

    @Nullable
    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        Log.i("CalraTro", "About to send to flutter provideFlutterEngine - ");
        // Returns the shared engine, which is null if CalraTro.setActivity never ran.
        return CalraTro.flutterEngine;
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        Log.i("CalraTro", "About to send to flutter 1 - ");
        if(pendingMessage != null && !pendingMessage.isEmpty()) {
            // isActivity false sends the message straight over the channel, while true would start
            // this activity again. An empty message, as from initializeCustomView, sends nothing.
            CalraTro.sendDataToFlutterModule(pendingMessage, false);
        }
    }

    public final void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                // Set the content to appear under the system bars so that the content
                // doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        // Bars show only briefly after a swipe
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are applied again on each focus gain, so the bars are hidden again after a
        // dialog or after switching back.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the banner flag left by the last activity send.
        if (CalraTro.getShouldShowBanner()) {
            attachBanner(this);
        }
    }

    static public void attachBanner(Activity flutterActivity)
    {
    }

    public static void showOrHideBanner(boolean show) {
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("CalraTro", "About to send to flutter pause - ");

        // These state reports use the non-queuing send, so they are dropped while Dart is not
        // ready.
        CalraTro.sendFlutterStateToFlutterModule("psUtil", "onPause");
        GameBridge.sendCallBack("psUtilObj.flutterAppPause", "");
        GameBridge.onPause();
        AnalyticsTracker.sendReport("Flutter paused");
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.i("CalraTro", "About to send to flutter start - ");

        CalraTro.sendFlutterStateToFlutterModule("psUtil", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        CalraTro.sendFlutterStateToFlutterModule("psUtil", "onStop");
        GameBridge.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        CalraTro.sendFlutterStateToFlutterModule("psUtil", "onRestart");
        // If GameBridge says the game should restart, the activity finishes instead of resuming;
        // otherwise the stored background time is reset to zero.
        if (GameBridge.shouldGameRestart()) {
            finish();
        } else {
            GameBridge.setActivityBackgroundTime(0L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("CalraTro", "About to send to flutter resume - ");
        resumed = true;

        CalraTro.sendFlutterStateToFlutterModule("psUtil", "onResume");
        GameBridge.sendCallBack("psUtilObj.flutterAppResume", "");
        // App-open analytics and GameBridge.onResume run only when AppInfo counts this as a real
        // app resume, while the Dart notifications above go out on every resume.
        if (AppInfo.isActualAppResume()) {
            AnalyticsTracker.setAppOpen();
            GameBridge.onResume();
        }
        AnalyticsTracker.sendReport("Flutter resumed");
    }
}
