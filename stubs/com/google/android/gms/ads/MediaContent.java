// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): the media of a native ad; the stand-in's carries no video.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public interface MediaContent {
    boolean hasVideoContent();

    float getAspectRatio();

    Drawable getMainImage();
}
