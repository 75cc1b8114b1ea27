// Stand-in for Vungle/Liftoff Monetize (com.vungle:vungle-ads, not served): ad options.
package com.vungle.ads;

public class AdConfig {
    public AdConfig() {}
}
