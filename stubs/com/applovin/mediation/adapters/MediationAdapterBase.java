// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): the base of a mediated network's adapter, built with the SDK that loads it by class name.
package com.applovin.mediation.adapters;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.sdk.AppLovinSdk;

public abstract class MediationAdapterBase implements MaxAdapter {
    private final AppLovinSdk wrappingSdk;

    public MediationAdapterBase(AppLovinSdk wrappingSdk) {
        this.wrappingSdk = wrappingSdk;
    }

    protected AppLovinSdk getWrappingSdk() { return wrappingSdk; }
}
