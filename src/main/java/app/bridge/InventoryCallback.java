/*
 * Handles the Ignite inventory result: success passes the returned package list to
 * IgniteModalBridge, and failure is tracked as inventory_fail with the error message or an empty
 * string. Progress, scheduling and start events only log or do nothing.
 */
package app.bridge;

import android.util.Log;

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback;
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse;
import com.welsavel.ignite.cl.aidl.client.models.Progress;
import com.welsavel.ignite.cl.aidl.client.models.Response;
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo;

import org.jetbrains.annotations.NotNull;

import app.cydara.IgniteModalBridge;

public class InventoryCallback implements IResponseCallback {

    @Override
    public void onSuccess(@NotNull Response response) {
        // The cast selects the AppsPackagesResponse overload; passing the Response unchanged would
        // call this method again, recursively.
        onSuccess((AppsPackagesResponse) response);
    }

    public void onSuccess(@NotNull AppsPackagesResponse response) {
        Log.d("QALogs", "inside on success");
        // The list is handed on as getPackages returns it, with no filtering here.
        IgniteModalBridge.setAvailablePackages(response.getPackages());
    }

    @Override
    public void onError(@NotNull com.welsavel.ignite.cl.aidl.client.models.error.Error error) {
        String errMessage = error.getMessage();
        Log.d("QALogs", "inside onError");
        IgniteModalBridge.trackStiActions("inventory_fail", "", "", errMessage == null ? "" : errMessage, "");
    }

    @Override
    public void onProgress(@NotNull Progress progress) {

    }

    @Override
    public void onScheduled(@NotNull TaskInfo taskInfo) {
        Log.d("QALogs", "inside onScheduled");
    }

    @Override
    public void onStart(@NotNull TaskInfo taskInfo) {

    }
}
