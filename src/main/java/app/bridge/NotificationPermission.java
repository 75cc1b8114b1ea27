/*
 * Serves Flutter's notification-permission calls on Android. handleDartCall picks a check or
 * action by the "a" argument and returns its boolean as the text "true" or "false", or null for
 * any action it does not know. The grant check, request dialog, rationale check and settings
 * redirect all rely on the static activity stored by init and return false while it is null.
 * areNotificationsEnabled uses ContextHolder.context instead.
 */
package app.bridge;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.safedk.android.utils.Logger;

import io.flutter.plugin.common.MethodCall;

import java.util.List;

import app.notif.GameBridge;

// handles the notification permission requests coming from Flutter
public class NotificationPermission extends AppCompatActivity {
    private static final String TAG = "Crossword GO!";

    /**
     * Stays null until init is called, and every static method here shares it.
     */
    public static Activity activity;
    public static void init(Activity instance){
        // call in on create of activity in main activity to pass value
        try {
            activity = instance;
        } catch (Exception e) {
            AnalyticsTracker.logException(e);
        }
    }

    public static String handleDartCall(MethodCall call){
        String action = call.argument("a");
        String result = null;
        Log.d(TAG, "flutter handle Dart Call PSNotifPermAndroid - action:" + action);
        switch(action) {
            case "isNotifPermGrantedAndroid": result = "" + isNotifPermGrantedAndroid(); break;
            case "tappedOnDontAllowOnce": result = "" + tappedOnDontAllowOnce(); break;
            case "requestNotifPermissionPopup": result = "" + requestNotifPermissionPopup(); break;
            case "redirectToNotifSettings": result = "" + redirectToNotifSettings(); break;
            case "areNotificationsEnabled": result = "" + areNotificationsEnabled(); break;
        }
        return result;
    }

    public static boolean areNotificationsEnabled(){
        NotificationManager nm = (NotificationManager) ContextHolder.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the app-level switch is off, this returns false at once. Otherwise a single channel
        // with importance NONE is enough to return false, and an app with no channels returns
        // true.
        if (!nm.areNotificationsEnabled()) return false;
        List<NotificationChannel> channels = nm.getNotificationChannels();
        for (NotificationChannel channel : channels) {
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE)
                return false;
        }
        return true;
    }

    public static void callBackOnRequestPermissionResult(final boolean isNotificationPermissionGranted) {
        GameBridge.callBackOnRequestPermissionResult(isNotificationPermissionGranted, "1", "0");
    }

    public static boolean isNotifPermGrantedAndroid() {
        try {
            if (activity != null) {
                // Only the runtime grant of POST_NOTIFICATIONS is checked here; the app-level
                // switch and the channels are not.
                return  ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Exception e) {
            AnalyticsTracker.logException(e);
        }
        return false;
    }

    public static boolean requestNotifPermissionPopup() {
        if (isNotifPermGrantedAndroid()) {
            Log.d(TAG, "notif permission: requestNotifPermissionPopup: permission already granted");
             // false here means no dialog was requested because permission is already granted.
             return false;
        }
        try {
            if (activity != null) {
                // Request code 3225 is the value that the permission result for this request
                // carries. True below only means the request was made; the user's answer is not
                // known yet.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 3225);
                Log.d(TAG, "notif permission: requestNotifPermissionPopup: requesting permission");

                 return true;
            }
        } catch (Exception e) {
            Log.d(TAG, "notif permission: requestNotifPermissionPopup: exception " + e.getMessage());
            AnalyticsTracker.logException(e);
        }
        Log.d(TAG, "notif permission: requestNotifPermissionPopup: in general false");
        return false;
    }
    public static boolean tappedOnDontAllowOnce() {
        try {
            // True after the user has denied an earlier request without blocking further prompts;
            // false also covers a null activity or an exception.
            if (activity != null)
                return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
        } catch (Exception e) {
            AnalyticsTracker.logException(e);
        }
        return false;
    }

    // for opening app's notification settings
    public static boolean redirectToNotifSettings() {
        // The settings page is opened only while permission is missing, so true means the page was
        // launched.
        if (isNotifPermGrantedAndroid()) { return false; }
        try {
            if (activity != null) {
                Intent intent = new Intent();
                // These strings are the values of Settings.ACTION_APP_NOTIFICATION_SETTINGS and
                // Settings.EXTRA_APP_PACKAGE, so the page opens for this app's own package.
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                startActivityLogged(activity, intent);
                return true;
            }
        } catch (Exception e) {
            AnalyticsTracker.logException(e);
        }
        return false;
    }

    // logs the call through SafeDK before starting the activity
    public static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored; redirectToNotifSettings always passes a new one.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
