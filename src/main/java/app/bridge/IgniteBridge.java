/*
 * Sends install, cancel and inventory requests to the Ignite service SDK instance and keeps a
 * static connected flag that all its methods share. Each request method returns at once while the
 * flag is false, and only the two connection handlers change it, so nothing is issued before
 * handleIgniteConnected runs. Connecting also reports the status to IgniteModalBridge and requests
 * the inventory straight away.
 */
package app.bridge;

import android.os.Bundle;

import com.welsavel.ignite.cl.aidl.IgniteServiceSdk;
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig;

import app.cydara.IgniteModalBridge;

public class IgniteBridge {
    public static boolean connected = false;

    /**
     * Installs the app with the given package name through Ignite, if connected.
     **/
    public static void attemptInstall(String packageName) {
        // A request made while disconnected is dropped, not queued; the caller has to ask again
        // after connecting.
        if(!connected) {
            return;
        }
        try {
            InstallCallback installCallback = new InstallCallback();
            RequestConfig requestConfig = new RequestConfig();
            // Outcome and progress are reported to the InstallCallback rather than returned here;
            // an exception thrown while issuing the call is only logged.
            IgniteServiceSdk.INSTANCE.instance().install(packageName, installCallback, requestConfig);
        } catch (Exception e) {
            AnalyticsTracker.logException(e);
        }
    }

    public static void cancelTask(String taskId) {
        if(!connected) {
            return;
        }
        try {
            IgniteServiceSdk.INSTANCE.instance().cancelTask(taskId, new Bundle());
        } catch (Exception e) {
            AnalyticsTracker.logException(e);
        }
    }

    /**
     * Fetches the inventory of apps available for install through Ignite.
     * */

    public static void fetchInventory() {
        if(!connected) {
            return;
        }
        try {
            InventoryCallback callback = new InventoryCallback();
            IgniteServiceSdk.INSTANCE.instance().getInventory(callback, new Bundle(), new Bundle());
        } catch (Exception e) {
            AnalyticsTracker.logException(e);
        }
    }

    public static void handleIgniteConnected() {
        connected = true;
        IgniteModalBridge.setIgniteConnectionStatus(true);
        fetchInventory();
    }

    public static void handleIgniteDisconnected(String errMessage) {
        connected = false;
        IgniteModalBridge.setIgniteConnectionStatus(false);
        IgniteModalBridge.trackStiActions("ignite_fail", "", "", errMessage, "");
    }
}
