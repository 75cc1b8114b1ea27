// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): what is told when the Ad Inspector closes.
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
