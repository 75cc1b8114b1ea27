/*
 * Holds the static state for the Ignite service SDK and exposes its auto-update setting to Dart.
 * onCreate initialises the SDK, reports the current auto-update status to GameBridge and then
 * connects with the shared callback, and onDestroy disconnects with that same callback object.
 * handleDartCall maps two channel actions onto the getter and setter and returns their results as
 * strings.
 */
package app.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.Log;

import com.welsavel.ignite.cl.aidl.IIgniteService;
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk;
import com.welsavel.ignite.cl.aidl.connection.IConnection;

import in.mellavo.common.PSDTAutoUpdateReceiver;

import io.flutter.plugin.common.MethodCall;

import app.notif.GameBridge;

public class IgniteWrapper {
    /**
     * Created once by getPSDtIgniteConnectionCallbackObj, so connect and disconnect pass the same
     * object.
     */
    public static IgniteConnectionCallback connectionCallback;
    public static IIgniteService igniteService;
    public static PSDTAutoUpdateReceiver autoUpdateReceiver;
    public static ContextWrapper contextWrapper;
    public IgniteWrapper() {}

    /**
     * method to do the service connection.
     * The result is reported through the onConnected and onDisconnected callbacks.
     */
    public static void connectToIgnite() {
        try {
            // igniteService stays null until init in onCreate succeeds; before that, connecting is
            // skipped without error.
            if (igniteService != null) {
                IgniteConnectionCallback connectionCallback = getPSDtIgniteConnectionCallbackObj();
                igniteService.connect(connectionCallback);
            }
        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
        }
    }

    public static void disconnectToIgnite() {
        try {
            // The service object is cast to IConnection to reach disconnect; any failure here is
            // logged rather than thrown.
            if ((IConnection) igniteService != null) {
                ((IConnection) igniteService).disconnect(getPSDtIgniteConnectionCallbackObj());
            }
        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
        }
    }

    /**
     * Built once from the application context; later calls return it and ignore their argument.
     */
    public static ContextWrapper getContextWrapperObj(Context context) {
        if (IgniteWrapper.contextWrapper == null) {
            IgniteWrapper.contextWrapper = new ContextWrapper(context.getApplicationContext());
        }
        return IgniteWrapper.contextWrapper;
    }

    public static boolean getIsDTAutoUpdateEnabled() {
        try {
            boolean enabled;
            // Boolean.TRUE.equals treats a null status as disabled.
            if (Boolean.TRUE.equals(IgniteServiceSdk.INSTANCE.getIsAutoUpdateEnabled())) {
                enabled = true;
            } else {
                enabled = false;
            }
            // The status is tracked on every query, before the result is returned.
            TrackingManager.trackCounterNative("ignite_auto_update", "", "", "permission_status", "" + enabled, "", "", "", "");
            if (enabled) {
                Log.d("Crossword GO!", "Ignite getIsDTAutoUpdateEnabled true");
                return true;
            }
        } catch (Exception e) {
            AnalyticsTracker.logException(e);
            Log.d("Crossword GO!", "Ignite error while getting auto update status:" + e);
        }
        Log.d("Crossword GO!", "Ignite getIsDTAutoUpdateEnabled false");
        return false;
    }

    public static PSDTAutoUpdateReceiver getPSDTAutoUpdateReceiverObj() {
        if (IgniteWrapper.autoUpdateReceiver == null) {
            IgniteWrapper.autoUpdateReceiver = new PSDTAutoUpdateReceiver();
        }
        return IgniteWrapper.autoUpdateReceiver;
    }

    public static IgniteConnectionCallback getPSDtIgniteConnectionCallbackObj() {
        if (connectionCallback == null) {
            IgniteWrapper.connectionCallback = new IgniteConnectionCallback();
        }
        return IgniteWrapper.connectionCallback;
    }

    /**
     * handler for flutter => java channel
     */
    public static String handleDartCall(MethodCall call) {
        // The action comes in the argument a; a call without one makes the switch throw, and an
        // unknown action returns null.
        String action = call.argument("a");
        String result = null;
        Log.d("Crossword GO!", "flutter handle Dart Call PSDTIgniteWrapper - action:" + action);
        switch (action) {
            case "setIsDTAutoUpdateEnabled":
                // Yields "true" when the SDK accepted the setting, not the setting itself.
                result = "" + setIsDTAutoUpdateEnabled(call.argument("shouldEnableDTAutoUpdate"));
                break;
            case "getIsDTAutoUpdateEnabled":
                result = "" + getIsDTAutoUpdateEnabled();
                break;
        }
        return result;
    }

    public static void onCreate(Context ctx) {
        //Ignite sdk
        try {
            String appId = "YOUR_IGNITE_APP_ID";
            String subAppId = "YOUR_IGNITE_SUB_APP_ID";
            igniteService = IgniteServiceSdk.INSTANCE.init(ctx, appId, subAppId, true);
            Log.d("Crossword GO!", "Ignite sdk init done");
            // GameBridge gets the auto-update status right after init, before the connection is
            // attempted.
            GameBridge.callbackOnIgniteSDKInitComplete(getIsDTAutoUpdateEnabled());
        } catch (Exception e) {
            AnalyticsTracker.logException(e);
        }
        // Runs even when init threw; igniteService then keeps its earlier value, normally null,
        // and nothing connects.
        connectToIgnite();
    }
    public static void onDestroy() {
        disconnectToIgnite();
    }
    public static void onStart(Context ctx) {

    }
    public static void onStop(Context ctx) {

    }
    public static boolean setIsDTAutoUpdateEnabled(String enabledStr) {
        try {
            // Only the exact string true enables it; a null string throws, is logged and gives
            // false.
            boolean enabled = (enabledStr.equals("true"));
            IgniteServiceSdk.INSTANCE.setAutoUpdateEnabled(enabled, true, "", new Bundle());

            // Tracks the raw string that was passed, once the SDK call has returned.
            TrackingManager.trackCounterNative("ignite_auto_update", "", "", "ignite_auto_update_enabled", "" + enabledStr, "", "", "", "");
            return true;
        } catch (Exception e) {
            AnalyticsTracker.logException(e);
        }
        return false;
    }
}
