// Stand-in for the PubMatic OpenWrap SDK (not served): the video of a signal for AppLovin MAX.
package com.pubmatic.sdk.openwrap.core.signal;

import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.openwrap.core.POBVideo;

public class POBALMAXVideo extends POBVideo {
    public POBALMAXVideo(Placement placement, Plcmt plcmt, Linearity linearity, POBAdSize adSize) {
        super(placement, plcmt, linearity, adSize);
    }
}
