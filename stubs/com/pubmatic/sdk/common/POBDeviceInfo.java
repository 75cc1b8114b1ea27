// Stand-in for the PubMatic OpenWrap SDK (not served): what the bid request says of the device.
package com.pubmatic.sdk.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class POBDeviceInfo {
    private final int screenWidth;
    private final int screenHeight;
    private final float density;

    public POBDeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }

    public int getScreenWidth() { return screenWidth; }

    public int getScreenHeight() { return screenHeight; }

    public float getDensity() { return density; }

    public JSONObject getRTBJson() {
        JSONObject device = new JSONObject();
        try {
            device.put("os", "Android");
            device.put("osv", Build.VERSION.RELEASE);
            device.put("make", Build.MANUFACTURER);
            device.put("model", Build.MODEL);
            device.put("w", screenWidth);
            device.put("h", screenHeight);
            device.put("pxratio", density);
        } catch (JSONException ignored) {
        }
        return device;
    }
}
