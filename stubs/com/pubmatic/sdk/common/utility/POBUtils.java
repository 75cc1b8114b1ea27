// Stand-in for the PubMatic OpenWrap SDK (not served): helpers: the full-screen ad size of this screen.
package com.pubmatic.sdk.common.utility;

import android.content.Context;
import android.util.DisplayMetrics;

import com.pubmatic.sdk.common.POBAdSize;

public final class POBUtils {
    private POBUtils() {}

    public static POBAdSize getInterstitialAdSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density <= 0 ? 1f : metrics.density;
        return new POBAdSize(Math.round(metrics.widthPixels / density), Math.round(metrics.heightPixels / density));
    }
}
