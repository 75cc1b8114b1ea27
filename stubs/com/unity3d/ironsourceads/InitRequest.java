// Stand-in for the ironSource SDK (com.unity3d.ads-mediation:mediation-sdk, served only as an AAR): the init request: app key and ad formats.
package com.unity3d.ironsourceads;

import java.util.ArrayList;
import java.util.List;

public class InitRequest {
    private final String appKey;
    private final List<IronSourceAds.AdFormat> legacyAdFormats;

    private InitRequest(String appKey, List<IronSourceAds.AdFormat> legacyAdFormats) {
        this.appKey = appKey;
        this.legacyAdFormats = legacyAdFormats;
    }

    public String getAppKey() { return appKey; }

    public List<IronSourceAds.AdFormat> getLegacyAdFormats() { return legacyAdFormats; }

    public static class Builder {
        private final String appKey;
        private List<IronSourceAds.AdFormat> legacyAdFormats = new ArrayList<>();

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withLegacyAdFormats(List<IronSourceAds.AdFormat> formats) {
            legacyAdFormats = new ArrayList<>(formats);
            return this;
        }

        public InitRequest build() {
            return new InitRequest(appKey, legacyAdFormats);
        }
    }
}
