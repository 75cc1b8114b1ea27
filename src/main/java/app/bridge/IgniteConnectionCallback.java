/*
 * Relays connection events from the Ignite service SDK: each event is logged, passed to
 * IgniteBridge and counted with TrackingManager.
 */
package app.bridge;

import android.util.Log;

import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback;

/**
 * call back class which reports connectivity status.
 */
public class IgniteConnectionCallback implements IConnectionCallback {
    @Override
    public void onConnected() {
        Log.d("Crossword GO!", "Ignite Connected with Ignite Service");
        IgniteBridge.handleIgniteConnected();
        TrackingManager.trackCounterNative("ignite_auto_update", "", "", "ignite_service_sdk_connected", "", "", "", "", "");
    }

    @Override
    public void onDisconnected(final String reason) {
        // Any exception while tracking or handling the disconnect is logged here and kept from
        // reaching the SDK.
        try {
            Log.d("Crossword GO!", "Ignite Disconnected with Ignite Service:" + reason);
            TrackingManager.trackCounterNative("ignite_auto_update", "", "" + reason, "ignite_service_sdk_disconnected", "  ", "", "", "", "");
            IgniteBridge.handleIgniteDisconnected(reason);

        } catch (Exception e) {
            AnalyticsTracker.logException(e);
        }
    }
}
