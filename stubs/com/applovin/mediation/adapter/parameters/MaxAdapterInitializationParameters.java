// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): what an adapter is started with.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public class MaxAdapterInitializationParameters extends MaxAdapterParameters {
    public MaxAdapterInitializationParameters(String adUnitId, Bundle serverParameters) {
        super(adUnitId, serverParameters);
    }
}
