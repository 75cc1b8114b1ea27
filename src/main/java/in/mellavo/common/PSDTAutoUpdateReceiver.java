/*
 * Turns Ignite app-update broadcasts into debug log lines and tracking counters. onReceive matches
 * the intent action against four fixed strings and calls the matching static reporter. Only the
 * success case first sets up a local build-update notification through GameBridge. Each reporter
 * logs once and sends one native counter under the same event name, with scheduler outcomes
 * (scheduled, cancelled) kept apart from executor outcomes (success, fail).
 */
package in.mellavo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.notif.GameBridge;

import app.bridge.TrackingManager;

/**
 * Receives Ignite app update broadcasts and tracks them.
 */
public class PSDTAutoUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Switching on a String throws NullPointerException when the intent has no action; any
        // unmatched action falls through and does nothing.
        switch (intent.getAction()) {
            case "com.welsavel.ignite.ACTION_APP_UPDATE_JOB_SCHEDULED":
                appUpdateJobScheduled();
                break;
            case "com.welsavel.ignite.ACTION_APP_UPDATE_JOB_CANCELLED":
                appUpdateJobCancelled();
                break;
            case "com.welsavel.ignite.ACTION_APP_UPDATE_FAILED":
                appUpdateFailed();
                break;
            case "com.welsavel.ignite.ACTION_APP_UPDATE_SUCCESS":
                // This step needs the receiver's Context, which is why it runs here in onReceive
                // rather than inside the static reporter.
                GameBridge.setupLocalBuildUpdateNotification(context);
                appUpdateSuccess();
                break;
        }
    }

    public static void appUpdateSuccess() {
        Log.d("Crossword GO!", "Ignite App Update Success");
        // The stage goes in the fourth argument and the outcome in the fifth, and the other three
        // reporters use the same layout.
        TrackingManager.trackCounterNative("ignite_auto_update", "", "", "job_executor", "success", "", "", "", "");
    }

    public static void appUpdateFailed() {
        Log.d("Crossword GO!", "Ignite App Update Failed");
        TrackingManager.trackCounterNative("ignite_auto_update", "", "", "job_executor", "fail", "", "", "", "");
    }

    public static void appUpdateJobCancelled() {
        Log.d("Crossword GO!", "Ignite App Update Job Cancelled");
        TrackingManager.trackCounterNative("ignite_auto_update", "", "", "job_scheduler", "cancelled", "", "", "", "");
    }

    public static void appUpdateJobScheduled() {
        Log.d("Crossword GO!", "Ignite App Update Job Scheduled");
        TrackingManager.trackCounterNative("ignite_auto_update", "", "", "job_scheduler", "scheduled", "", "", "", "");
    }
}
