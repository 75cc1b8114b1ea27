// Stand-in for Play In-App Updates (com.google.android.play:app-update, an AAR): what the store says about an update.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.AppUpdateType;

public class AppUpdateInfo {
    private final String packageName;
    private final int availableVersionCode;
    private final int updateAvailability;
    private final int installStatus;
    private final boolean flexibleAllowed;
    private final boolean immediateAllowed;

    public AppUpdateInfo(String packageName, int availableVersionCode, int updateAvailability, int installStatus,
                         boolean flexibleAllowed, boolean immediateAllowed) {
        this.packageName = packageName;
        this.availableVersionCode = availableVersionCode;
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
        this.flexibleAllowed = flexibleAllowed;
        this.immediateAllowed = immediateAllowed;
    }

    public String packageName() {
        return packageName;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return appUpdateType == AppUpdateType.FLEXIBLE ? flexibleAllowed : appUpdateType == AppUpdateType.IMMEDIATE && immediateAllowed;
    }
}
