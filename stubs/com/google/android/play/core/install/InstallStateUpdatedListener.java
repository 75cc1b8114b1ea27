// Stand-in for Play In-App Updates (com.google.android.play:app-update, an AAR): hears of install state changes.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
