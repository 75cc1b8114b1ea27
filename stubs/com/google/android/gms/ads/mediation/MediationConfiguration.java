// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): the server parameters for a mediation adapter.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

public class MediationConfiguration {
    private final Bundle serverParameters;

    public MediationConfiguration(Bundle serverParameters) {
        this.serverParameters = serverParameters;
    }

    public Bundle getServerParameters() { return serverParameters; }
}
