// Stand-in for the PubMatic OpenWrap SDK (not served): hands out the SDK's shared objects.
package com.pubmatic.sdk.common;

import android.content.Context;

public final class POBInstanceProvider {
    private static final POBSdkConfig sdkConfig = new POBSdkConfig();
    private static POBDeviceInfo deviceInfo;

    private POBInstanceProvider() {}

    public static synchronized POBDeviceInfo getDeviceInfo(Context context) {
        if (deviceInfo == null) deviceInfo = new POBDeviceInfo(context.getApplicationContext());
        return deviceInfo;
    }

    public static POBSdkConfig getSdkConfig() {
        return sdkConfig;
    }
}
