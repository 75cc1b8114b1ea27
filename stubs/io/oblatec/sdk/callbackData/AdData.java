// Stand-in for the Oblatec audio ad SDK (io.oblatec.sdk, not served): what is known of an available ad.
package io.oblatec.sdk.callbackData;

public class AdData {
    public final double eCPM;

    public AdData(double eCPM) {
        this.eCPM = eCPM;
    }
}
