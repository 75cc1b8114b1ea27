/*
 * Ad adapter that builds banner, interstitial and rewarded ad objects from the QueryInfo for each
 * placement and starts each load through l_2.runOnUiThread. The constructor creates one
 * QueryInfoGenerator, keeps it, and gives the same instance to the AdLoadingBridge assigned to a.
 * Interstitial and rewarded ads are passed to b.put under their placement id, but only after their
 * load reports success. Banners are never recorded.
 */
package talnenor;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;

import n7.QueryInfoGenerator;

import p7.BannerAd;
import p7.InterstitialAd2;
import p7.RewardedAd2;

import ads.query.AdLoadingBridge;

import m7.AdLoadListener;
import m7.AdRequest2;

public class ScarAdAdapter extends k_2 implements f {
    public QueryInfoGenerator queryInfoGenerator;

    public ScarAdAdapter(d_2 handler) {
        super(handler);
        QueryInfoGenerator queryInfoGenerator = new QueryInfoGenerator();
        this.queryInfoGenerator = queryInfoGenerator;
        // The bridge receives the same generator instance that the load methods below read from.
        this.a = new AdLoadingBridge(queryInfoGenerator);
    }

    @Override
    public void loadBannerAd(Context context, RelativeLayout relativeLayout, AdRequest2 adRequest, int width, int height,
            com.unity3d.scar.adapter.common.g listener) {
        // The QueryInfo is fetched and cast on the calling thread; only the loadAd call is
        // deferred to the posted runnable.
        BannerAd bannerAd = new BannerAd(context, (QueryInfo) this.queryInfoGenerator.getQueryInfo(adRequest.getPlacementId()), relativeLayout, adRequest, width, height, this.d, listener);
        l_2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Banner loads pass a null listener, so nothing is recorded when a banner finishes
                // loading.
                bannerAd.loadAd(null);
            }
        });
    }

    @Override
    public void loadInterstitialAd(Context context, AdRequest2 adRequest, h_2 listener) {
        InterstitialAd2 interstitialAd = new InterstitialAd2(context, (QueryInfo) this.queryInfoGenerator.getQueryInfo(adRequest.getPlacementId()), adRequest, this.d, listener);
        l_2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // Recording happens only in onAdLoaded, so a load that never succeeds
                        // never reaches b.put.
                        ScarAdAdapter.this.b.put(adRequest.getPlacementId(), interstitialAd);
                    }
                });
            }
        });
    }

    @Override
    public void loadRewardedAd(Context context, AdRequest2 adRequest, i_2 listener) {
        RewardedAd2 rewardedAd = new RewardedAd2(context, (QueryInfo) this.queryInfoGenerator.getQueryInfo(adRequest.getPlacementId()), adRequest, this.d, listener);
        l_2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as the interstitial path: the load runs in the posted runnable and
                // the ad is recorded under its placement id only on success.
                rewardedAd.loadAd(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        ScarAdAdapter.this.b.put(adRequest.getPlacementId(), rewardedAd);
                    }
                });
            }
        });
    }
}
