// Stand-in for Play In-App Updates (com.google.android.play:app-update, an AAR): the state of an update's download and install.
package com.google.android.play.core.install;

public class InstallState {
    private final int installStatus;

    public InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    public int installStatus() {
        return installStatus;
    }
}
