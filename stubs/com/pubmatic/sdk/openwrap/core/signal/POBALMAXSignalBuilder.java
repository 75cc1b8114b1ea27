// Stand-in for the PubMatic OpenWrap SDK (not served): builds the signal string from the request and the device: empty without a request.
package com.pubmatic.sdk.openwrap.core.signal;

import android.content.Context;

import com.pubmatic.sdk.common.POBDeviceInfo;
import com.pubmatic.sdk.openwrap.core.POBRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class POBALMAXSignalBuilder {
    private POBRequest request;
    private POBDeviceInfo deviceInfo;

    public POBALMAXSignalBuilder(Context context) { }

    public void setRequest(POBRequest request) { this.request = request; }

    public void setDeviceInfo(POBDeviceInfo deviceInfo) { this.deviceInfo = deviceInfo; }

    public String build() {
        if (request == null) return "";
        JSONObject signal = request.getRTBJson();
        try {
            if (deviceInfo != null) signal.put("device", deviceInfo.getRTBJson());
        } catch (JSONException ignored) {
        }
        return signal.toString();
    }
}
