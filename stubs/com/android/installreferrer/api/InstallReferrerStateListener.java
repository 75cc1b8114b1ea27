// Stand-in for the Play Install Referrer library (com.android.installreferrer:installreferrer, an AAR): hears whether the connection was made.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
