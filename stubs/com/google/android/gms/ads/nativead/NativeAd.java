// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): a native ad; the stand-in's has no creative assets.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Collections;
import java.util.List;

public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Double getStarRating();

    public abstract String getStore();

    public abstract String getAdvertiser();

    public abstract String getPrice();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract MediaContent getMediaContent();

    public abstract ResponseInfo getResponseInfo();

    public abstract void setOnPaidEventListener(OnPaidEventListener listener);

    public abstract void destroy();

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /** The ad the stand-in's AdLoader hands out. */
    static NativeAd standIn() {
        return new NativeAd() {
            private final ResponseInfo responseInfo = new ResponseInfo();

            @Override public String getHeadline() { return null; }
            @Override public String getBody() { return null; }
            @Override public String getCallToAction() { return null; }
            @Override public Double getStarRating() { return null; }
            @Override public String getStore() { return null; }
            @Override public String getAdvertiser() { return null; }
            @Override public String getPrice() { return null; }
            @Override public Image getIcon() { return null; }
            @Override public List<Image> getImages() { return Collections.emptyList(); }
            @Override public MediaContent getMediaContent() { return null; }
            @Override public ResponseInfo getResponseInfo() { return responseInfo; }
            @Override public void setOnPaidEventListener(OnPaidEventListener listener) { }
            @Override public void destroy() { }
        };
    }
}
