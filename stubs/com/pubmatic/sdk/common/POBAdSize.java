// Stand-in for the PubMatic OpenWrap SDK (not served): an ad size in dp.
package com.pubmatic.sdk.common;

public class POBAdSize {
    public static final POBAdSize BANNER_SIZE_320x50 = new POBAdSize(320, 50);
    public static final POBAdSize BANNER_SIZE_300x250 = new POBAdSize(300, 250);
    public static final POBAdSize BANNER_SIZE_728x90 = new POBAdSize(728, 90);

    private final int adWidth;
    private final int adHeight;

    public POBAdSize(int adWidth, int adHeight) {
        this.adWidth = adWidth;
        this.adHeight = adHeight;
    }

    public int getAdWidth() { return adWidth; }

    public int getAdHeight() { return adHeight; }

    @Override
    public String toString() { return adWidth + "x" + adHeight; }
}
