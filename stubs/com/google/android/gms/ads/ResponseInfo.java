// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): what the ad server answered; no mediation adapter answered here.
package com.google.android.gms.ads;

import java.util.UUID;

public class ResponseInfo {
    private final String responseId = UUID.randomUUID().toString();

    public String getResponseId() {
        return responseId;
    }

    public String getMediationAdapterClassName() {
        return "";
    }

    /** The adapter that filled the ad: none, as no mediation adapter answers here. */
    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return null;
    }

    @Override
    public String toString() {
        return "{\"Response ID\":\"" + responseId + "\",\"Mediation Adapter Class Name\":\"\",\"Adapter Responses\":[]}";
    }
}
