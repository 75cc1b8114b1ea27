/*
 * Binder interface for the service's remote operations. The nine methods that take an
 * IgniteServiceCallback use it to report back, and most of them also take optional Bundles.
 */
package app.service;

import android.os.Bundle;
import android.os.IInterface;

public interface IgniteServiceApi extends IInterface {
    void install(String request, Bundle metadata, Bundle action, IgniteServiceCallback cb);

    void cancelTask(String taskId, Bundle metadata, IgniteServiceCallback cb);

    void getInventory(Bundle metadata, Bundle action, IgniteServiceCallback cb);

    void authorize(String clientId, String apiKey, Bundle extras, IgniteServiceCallback cb);

    void getProperty(String name, Bundle metadata, Bundle action, IgniteServiceCallback cb);

    void performAction(String packageName, String actionType, Bundle options, IgniteServiceCallback cb);

    /**
     * Takes no callback, so the service has no channel to report results or errors for this call.
     */
    void log(String message, int level);

    void getApplications(Bundle metadata, Bundle action, IgniteServiceCallback cb);

    void getTaskInfo(String taskId, Bundle metadata, IgniteServiceCallback cb);

    void getApplicationDetails(String request, Bundle metadata, Bundle action, IgniteServiceCallback cb);

    /**
     * The only method that hands a value straight back instead of going through a callback.
     */
    String version();
}
