// Stand-in for the Oblatec audio ad SDK (io.oblatec.sdk, not served): the init callbacks.
package io.oblatec.sdk.common;

public interface SdkInitializationListener {
    void onInitializationSucceed();
    void onInitializationFailed(int errorCode, String errorMessage);
}
