// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): what an adapter is handed: the MAX ad unit and the network's server parameters.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public class MaxAdapterParameters {
    private final String adUnitId;
    private final Bundle serverParameters;

    public MaxAdapterParameters(String adUnitId, Bundle serverParameters) {
        this.adUnitId = adUnitId;
        this.serverParameters = serverParameters == null ? new Bundle() : serverParameters;
    }

    public String getAdUnitId() { return adUnitId; }

    public Bundle getServerParameters() { return serverParameters; }
}
