// Stand-in for Play In-App Updates (com.google.android.play:app-update, an AAR): makes the update manager. There is no store here: it finds no update.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new StoreLessUpdateManager(context.getApplicationContext());
    }

    /** Reports the installed version as the newest one; no update flow can start. */
    private static final class StoreLessUpdateManager implements AppUpdateManager {
        private final Context context;
        private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

        StoreLessUpdateManager(Context context) {
            this.context = context;
        }

        @Override
        public Task<AppUpdateInfo> getAppUpdateInfo() {
            int versionCode = 0;
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return Tasks.forException(e);
            }
            return Tasks.forResult(new AppUpdateInfo(context.getPackageName(), versionCode,
                    UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.UNKNOWN, false, false));
        }

        @Override
        public Task<Void> completeUpdate() {
            return Tasks.forException(new IllegalStateException("No downloaded update to install"));
        }

        @Override
        public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
            return appUpdateInfo.isUpdateTypeAllowed(appUpdateType);
        }

        @Override
        public void registerListener(InstallStateUpdatedListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(InstallStateUpdatedListener listener) {
            listeners.remove(listener);
        }
    }
}
