// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): what a preloader keeps ready: the ad unit, the request and how many ads.
package com.google.android.gms.ads.preload;

import com.google.android.gms.ads.AdRequest;

public class PreloadConfiguration {
    private final String adUnitId;
    private final AdRequest adRequest;
    private final int bufferSize;

    private PreloadConfiguration(Builder builder) {
        adUnitId = builder.adUnitId;
        adRequest = builder.adRequest;
        bufferSize = builder.bufferSize;
    }

    public String getAdUnitId() { return adUnitId; }

    public AdRequest getAdRequest() { return adRequest; }

    public int getBufferSize() { return bufferSize; }

    public static class Builder {
        private final String adUnitId;
        private AdRequest adRequest;
        private int bufferSize = 1;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder setAdRequest(AdRequest adRequest) {
            this.adRequest = adRequest;
            return this;
        }

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public PreloadConfiguration build() {
            return new PreloadConfiguration(this);
        }
    }
}
