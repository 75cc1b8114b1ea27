// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): receives a generated QueryInfo or the reason none was made.
package com.google.android.gms.ads.query;

public abstract class QueryInfoGenerationCallback {
    public void onSuccess(QueryInfo queryInfo) {
    }

    public void onFailure(String error) {
    }
}
