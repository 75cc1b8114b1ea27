// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): the signals of an ad request, as the query string a bidder is sent.
package com.google.android.gms.ads.query;

public class QueryInfo {
    private final String query;

    public QueryInfo(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
