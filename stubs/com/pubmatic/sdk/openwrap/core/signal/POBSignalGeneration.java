// Stand-in for the PubMatic OpenWrap SDK (not served): what makes the bidding signal a mediation adapter sends.
package com.pubmatic.sdk.openwrap.core.signal;

import android.content.Context;

public interface POBSignalGeneration {
    String generateSignal(Context context, POBSignalConfig config);
}
