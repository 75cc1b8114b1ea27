// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, not served): a bid for the requested sizes.
package com.amazon.device.ads;

import java.util.ArrayList;
import java.util.List;

public class DTBAdResponse {
    private final List<DTBAdSize> sizes;
    private final DTBAdNetworkInfo networkInfo;

    public DTBAdResponse(List<DTBAdSize> sizes, DTBAdNetworkInfo networkInfo) {
        this.sizes = new ArrayList<>(sizes);
        this.networkInfo = networkInfo;
    }

    public List<DTBAdSize> getDTBAds() { return sizes; }

    public DTBAdNetworkInfo getAdNetworkInfo() { return networkInfo; }

    @Override
    public String toString() { return "DTBAdResponse" + sizes.size(); }
}
