package signals;

import com.google.android.gms.ads.query.QueryInfo;

/**
 * Receives the ad request signals generated for an ad unit, or the reason they could not be made.
 */
public interface QueryInfoListener {
    void onSuccess(String adUnitId, String query, QueryInfo queryInfo);

    void onFailure(String error);
}
