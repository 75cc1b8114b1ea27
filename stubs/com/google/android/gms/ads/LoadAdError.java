// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): why a load failed, with the response it got.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    private final ResponseInfo responseInfo;

    public LoadAdError(int code, String message, String domain, AdError cause, ResponseInfo responseInfo) {
        super(code, message, domain, cause);
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** The stand-in's only failure: a request without an ad unit id gets no ad. */
    static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.", "com.google.android.gms.ads", null, new ResponseInfo());
    }
}
