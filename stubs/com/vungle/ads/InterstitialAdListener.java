// Stand-in for Vungle/Liftoff Monetize (com.vungle:vungle-ads, not served): Interstitial callbacks.
package com.vungle.ads;

public interface InterstitialAdListener extends BaseAdListener {
}
