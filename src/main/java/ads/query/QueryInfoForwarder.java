/*
 * Adapts an ad query-info generation callback to a QueryInfoListener, passing failures through
 * unchanged and tagging each success with the ad unit id given at construction.
 */
package ads.query;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import signals.QueryInfoListener;

public class QueryInfoForwarder extends QueryInfoGenerationCallback {
    public String mAdUnitId;
    public QueryInfoListener mListener;

    public QueryInfoForwarder(String adUnitId, QueryInfoListener listener) {
        super();
        this.mAdUnitId = adUnitId;
        this.mListener = listener;
    }

    @Override
    public void onFailure(String error) {
        this.mListener.onFailure(error);
    }

    @Override
    public void onSuccess(QueryInfo qInfo) {
        // The listener receives the ad unit id, the query string and the full QueryInfo object.
        this.mListener.onSuccess(this.mAdUnitId, qInfo.getQuery(), qInfo);
    }
}
