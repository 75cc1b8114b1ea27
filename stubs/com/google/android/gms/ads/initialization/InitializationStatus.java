// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): the state of each mediation adapter after start; none here.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {
    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
