// Stand-in for Mintegral SDK (com.mbridge.msdk, not served on Maven Central): told how the SDK's start went.
package com.mbridge.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String errorMsg);
}
