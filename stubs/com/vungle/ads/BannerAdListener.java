// Stand-in for Vungle/Liftoff Monetize (com.vungle:vungle-ads, not served): Banner callbacks.
package com.vungle.ads;

public interface BannerAdListener extends BaseAdListener {
}
