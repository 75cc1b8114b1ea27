// Stand-in for the PubMatic OpenWrap SDK (not served): the format and optional gpid a signal is made for.
package com.pubmatic.sdk.openwrap.core.signal;

import com.pubmatic.sdk.common.POBAdFormat;

public class POBSignalConfig {
    private final POBAdFormat adFormat;
    private final String gpid;

    public POBSignalConfig(POBAdFormat adFormat, String gpid) {
        this.adFormat = adFormat;
        this.gpid = gpid;
    }

    public POBAdFormat getAdFormat() { return adFormat; }

    public String getGpid() { return gpid; }
}
