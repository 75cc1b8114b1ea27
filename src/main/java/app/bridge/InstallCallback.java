/*
 * Turns install task events from the Ignite SDK into tracked actions and install-state updates on
 * IgniteModalBridge. Each generic interface method casts its argument to the install-specific
 * model and hands it to the overload of the same name, so the callback expects installation events
 * only. Missing task ids and package names become empty strings, and no state update is made
 * without a package name.
 */
package app.bridge;

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback;
import com.welsavel.ignite.cl.aidl.client.models.Application;
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress;
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse;
import com.welsavel.ignite.cl.aidl.client.models.Progress;
import com.welsavel.ignite.cl.aidl.client.models.Response;
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo;
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError;

import org.jetbrains.annotations.NotNull;

import app.cydara.IgniteModalBridge;

public class InstallCallback implements IResponseCallback {

    @Override
    public void onError(@NotNull com.welsavel.ignite.cl.aidl.client.models.error.Error error) {
        // The cast makes Java pick the InstallationError overload; calling with the declared Error
        // type would resolve to this method again.
        onError((InstallationError) error);
    }

    @Override
    public void onProgress(@NotNull Progress progress) {
        onProgress((InstallationProgress) progress);
    }

    @Override
    public void onSuccess(@NotNull Response response) {
        onSuccess((InstallationResponse) response);
    }

    public void onError(@NotNull InstallationError error) {
        String taskId = error.getTaskId();
        String errMessage = error.getMessage();
        Application application = error.getApplication();
        if(taskId == null) taskId = "";
        // A null application still lets the failure be tracked below, but the empty name skips the
        // state update.
        String packageName = application != null ? application.getPackageName() : "";
        if(packageName == null)
            packageName = "";
        int phase = IgniteModalBridge.getLastProgressPhase(packageName);
        // phase 1 means the install step was reached, otherwise the download failed
        IgniteModalBridge.trackStiActions(
                phase == 1 ? "install_fail" : "download_fail",
                "",
                "",
                errMessage == null ? "" : errMessage,
                packageName);

        if (!packageName.equals("")) {
            // The state comes from checking the device after the failure: 2 when the package is
            // installed, 3 when not; -1 is the progress value that every non-progress update in
            // this class sends.
            IgniteModalBridge.updateInstallState(taskId, packageName, AppInfo.isAppInstalled(packageName) ? 2 : 3, -1);
        }
    }

    public void onProgress(@NotNull InstallationProgress progress) {
        String taskId = progress.getTaskId();
        double value = progress.getValue();
        int action = progress.getAction();
        String packageName = progress.getApplication().getPackageName();

        if (packageName == null || packageName.equals("") ) {
            return;
        }
        // The SDK action code is passed through as the state, and the progress is truncated toward
        // zero, so 42.9 is sent as 42.
        IgniteModalBridge.updateInstallState(taskId, packageName, action, (int)value);

    }

    public void onSuccess(@NotNull InstallationResponse response) {
        String taskId = response.getTaskId();
        String packageName = response.getApplication().getPackageName();
        if(packageName == null)
            packageName = "";
        IgniteModalBridge.trackStiActions("install_success", "", "", "", packageName);

        if (!packageName.equals("")) {
            // Success records state 2, the same value a failed task gets when the package is found
            // installed.
            IgniteModalBridge.updateInstallState(taskId, packageName, 2, -1);
        }
    }

    @Override
    public void onScheduled(@NotNull TaskInfo taskInfo) {
        String taskId = taskInfo.getTaskId();
        Application application = taskInfo.getApplication();
        if (application != null) {
            String packageName = application.getPackageName();

            if (packageName != null && !packageName.equals("")) {
                // A task scheduled for a package already on the device is reported as 2 at once;
                // otherwise the state is -1.
                int state = AppInfo.isAppInstalled(packageName) ? 2 : -1;
                IgniteModalBridge.updateInstallState(taskId, packageName, state, -1);
            }
        }
    }

    @Override
    public void onStart(@NotNull TaskInfo taskInfo) {
        String taskId = taskInfo.getTaskId();
        Application application = taskInfo.getApplication();
        if (application != null) {
            String packageName = application.getPackageName();
            // download_start is tracked even without a package name, while the state reset below
            // needs a non-empty one.
            IgniteModalBridge.trackStiActions("download_start", "", "", "", packageName != null ? packageName : "");
            if (packageName != null && !packageName.equals("")) {
                IgniteModalBridge.updateInstallState(taskId, packageName, -1, -1);
            }
        }
    }
}
