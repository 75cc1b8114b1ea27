// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): what a load or show is handed: also the network's placement id.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public class MaxAdapterResponseParameters extends MaxAdapterParameters {
    private final String thirdPartyAdPlacementId;

    public MaxAdapterResponseParameters(String adUnitId, Bundle serverParameters, String thirdPartyAdPlacementId) {
        super(adUnitId, serverParameters);
        this.thirdPartyAdPlacementId = thirdPartyAdPlacementId;
    }

    public String getThirdPartyAdPlacementId() { return thirdPartyAdPlacementId; }
}
