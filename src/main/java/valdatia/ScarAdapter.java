/*
 * An ad adapter built on k_2 that creates one UnityAdsCore per ad unit ID and loads banner,
 * interstitial and rewarded ads through their own loaders. Each load method builds its loader on
 * the calling thread and passes the actual load to l_2.runOnUiThread. Interstitial and rewarded
 * loaders are registered under the request's placement ID only after they report a load, while
 * banner loads pass no listener.
 */
package valdatia;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f;
import com.unity3d.scar.adapter.common.g;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;

import scarconfig.AdUnitConfig;

import scarcore.UnityAdsCore;

import scarloaders.BannerAdLoader;
import scarloaders.InterstitialAdLoader;
import scarloaders.RewardedAdLoader;

import scarrequest.AdLoadListener;
import scarrequest.AdRequest2;

import scarwrapper.AdWrapper;

public class ScarAdapter extends k_2 implements f {

    public UnityAdsCore adapter;

    public ScarAdapter(d_2 adapterWrapper, String adUnitID) {
        super(adapterWrapper);
        // Every loader this adapter creates, and the wrapper, use this one core instance, so they
        // all act on the same ad unit.
        adapter = new UnityAdsCore(new AdUnitConfig(adUnitID));
        a = new AdWrapper(adapter);
    }

    @Override
    public void loadBannerAd(Context context, RelativeLayout parent, AdRequest2 adRequest, int width, int height, g bannerEventListener) {
        final BannerAdLoader loader = new BannerAdLoader(context, parent, adapter, adRequest, width, height, d, bannerEventListener);
        l_2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Banners load with a null listener, so nothing is registered for them under a
                // placement ID.
                loader.loadAd(null);
            }
        });
    }

    @Override
    public void loadInterstitialAd(Context context, AdRequest2 adRequest, h_2 interstitialEventListener) {
        final InterstitialAdLoader loader = new InterstitialAdLoader(context, adapter, adRequest, d, interstitialEventListener);
        l_2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loader.loadAd(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // Runs only after a successful load, so a request that never loads leaves
                        // no loader under this placement ID.
                        b.put(adRequest.getPlacementId(), loader);
                    }
                });
            }
        });
    }

    @Override
    public void loadRewardedAd(Context context, AdRequest2 adRequest, i_2 rewardedEventListener) {
        final RewardedAdLoader loader = new RewardedAdLoader(context, adapter, adRequest, d, rewardedEventListener);
        l_2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loader.loadAd(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // Follows the same rule as interstitials: only a rewarded loader that has
                        // loaded is put under its placement ID.
                        b.put(adRequest.getPlacementId(), loader);
                    }
                });
            }
        });
    }
}
