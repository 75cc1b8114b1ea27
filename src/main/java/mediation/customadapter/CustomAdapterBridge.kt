/*
 * Implements CustomAdapterContract by sending initialize, load and show calls to the external
 * adapters, based on the state held in the CustomAdapter singleton. Each load method returns
 * silently on a null listener. It then needs that format's external flow, a loaded config and the
 * adapter singleton, or it fails with -5009. After that it needs both ids, or it fails with -5003,
 * and only then calls the adapter and records the load result. Show methods skip the flow and
 * config check and need only the adapter and both ids, reporting every failure as -5003. All
 * outcomes reach the caller through listener callbacks, never through return values.
 */
package mediation.customadapter

import adapter.inmobi.AdMobMediationAdapter
import adapter.inmobi.BidMachineAdapter
import adapter.inmobi.ChartboostAdapter
import adapter.inmobi.FyberAdapter
import adapter.inmobi.InMobiAdapter
import adapter.inmobi.IronSourceAdapter
import adapter.inmobi.UnityAdapter
import adapter.inmobi.VerveAdapter
import adapter.inmobi.VungleAdapter
import app.net2.AdUtils
import app.net2.Logger2
import app.rewarded.ExternalBannerAdapter
import app.rewarded.ExternalInterstitialAdapter
import app.rewarded.RewardedCustomAdapter
import listeners.BannerEventListener
import listeners.CustomAdapterContract
import listeners.InterstitialAdListener2
import listeners.RewardedEventListener

class CustomAdapterBridge : CustomAdapterContract {
    override fun initialize(context: Any?): Boolean {
        val customAdapter = CustomAdapter.getInstance()
        // Network adapters are initialized only when some format runs the external flow and config
        // is loaded; the return value tells the caller whether this happened.
        if (customAdapter.isAnyExternalFlowLogicRunningForUser() && customAdapter.getIsCustomAdapterConfigLoaded()) {
            InMobiAdapter.initialize()
            VungleAdapter.initialize()
            UnityAdapter.initialize()
            FyberAdapter.initialize()
            IronSourceAdapter.initialize()
            ChartboostAdapter.initialize()
            AdMobMediationAdapter.initialize()
            VerveAdapter.initialize()
            BidMachineAdapter.initialize()
            return true
        }
        return false
    }

    override fun loadAdView(bannerListener: BannerEventListener?, backendConfigId: String?, ckvPsId: String?) {
        // With no listener there is nowhere to report a failure, so the call is only logged.
        if (null == bannerListener) {
            Logger2.d("Debug:", "mediation log: max: customAdapter: external banner: bannerEventListener is NULL, returning")
            return
        }
        Logger2.d("Debug:", "mediation log: max: customAdapter: external banner: loadAdViewAd: $backendConfigId")
        val customAdapter = CustomAdapter.getInstance()
        // Both conditions are checked again on each load, because flow and config can change after
        // initialize.
        if (customAdapter.isExternalFlowRunningForBanners() && customAdapter.getIsCustomAdapterConfigLoaded()) {
            val adapter = ExternalBannerAdapter.getInstance()
            if (null == adapter) {
                // A missing adapter uses the same -5009 code as a disabled flow.
                bannerListener.onAdViewAdLoadFailed(-5009)
                return
            }
            // A missing backend config id and a missing placement id are checked separately but
            // report the same -5003 code.
            if (backendConfigId.isNullOrEmpty()) {
                bannerListener.onAdViewAdLoadFailed(-5003)
            } else if (ckvPsId.isNullOrEmpty()) {
                bannerListener.onAdViewAdLoadFailed(-5003)
            } else {
                // The timestamp is taken before the request, so the recorded status carries the
                // request start time together with whether processMaxLoadRequest succeeded.
                val now = AdUtils.getCurrentTimestamp()
                val isSuccess = adapter.processMaxLoadRequest(bannerListener, backendConfigId, ckvPsId)
                adapter.appendPsIdLoadStatus(ckvPsId, backendConfigId, isSuccess, now)
            }
        } else {
            bannerListener.onAdViewAdLoadFailed(-5009)
        }
    }

    override fun loadInterstitialAd(interstitialListener: InterstitialAdListener2?, backendConfigId: String?, ckvPsId: String?) {
        if (null == interstitialListener) {
            Logger2.d("Debug:", "mediation log: max: customAdapter: external interstitial: interstitialEventListener is NULL, returning")
            return
        }
        Logger2.d("Debug:", "mediation log: max: customAdapter: external: interstitial: loadInterstitialAd: $backendConfigId")
        val customAdapter = CustomAdapter.getInstance()
        // Same guard sequence as the banner path, but it checks the interstitial flow and calls
        // processLoadRequest instead of processMaxLoadRequest.
        if (customAdapter.isExternalFlowRunningForInterstitial() && customAdapter.getIsCustomAdapterConfigLoaded()) {
            val adapter = ExternalInterstitialAdapter.getInstance()
            if (null == adapter) {
                interstitialListener.onInterstitialAdLoadFailed(-5009)
                return
            }
            if (backendConfigId.isNullOrEmpty()) {
                interstitialListener.onInterstitialAdLoadFailed(-5003)
            } else if (ckvPsId.isNullOrEmpty()) {
                interstitialListener.onInterstitialAdLoadFailed(-5003)
            } else {
                val now = AdUtils.getCurrentTimestamp()
                // The success flag and the pre-request timestamp are recorded against both ids
                // whether the request succeeded or not.
                val isSuccess = adapter.processLoadRequest(interstitialListener, backendConfigId, ckvPsId)
                adapter.appendPsIdLoadStatus(ckvPsId, backendConfigId, isSuccess, now)
            }
        } else {
            interstitialListener.onInterstitialAdLoadFailed(-5009)
        }
    }

    override fun loadRewardedAd(rewardedListener: RewardedEventListener?, backendConfigId: String?, ckvPsId: String?) {
        if (null == rewardedListener) {
            Logger2.d("Debug:", "mediation log: max: customAdapter: external rewarded: rewardedEventListener is NULL, returning")
            return
        }
        Logger2.d("Debug:", "mediation log: max: customAdapter: external rewarded: loadRewardedAd: $backendConfigId")
        val customAdapter = CustomAdapter.getInstance()
        // Same guard sequence, using the rewarded flow and RewardedCustomAdapter.
        if (customAdapter.isExternalFlowRunningForRewarded() && customAdapter.getIsCustomAdapterConfigLoaded()) {
            val adapter = RewardedCustomAdapter.getInstance()
            if (null == adapter) {
                rewardedListener.onRewardedAdLoadFailed(-5009)
                return
            }
            if (backendConfigId.isNullOrEmpty()) {
                rewardedListener.onRewardedAdLoadFailed(-5003)
            } else if (ckvPsId.isNullOrEmpty()) {
                rewardedListener.onRewardedAdLoadFailed(-5003)
            } else {
                val now = AdUtils.getCurrentTimestamp()
                val isSuccess = adapter.processLoadRequest(rewardedListener, backendConfigId, ckvPsId)
                // Recording happens after the request, with the timestamp taken before it.
                adapter.appendPsIdLoadStatus(ckvPsId, backendConfigId, isSuccess, now)
            }
        } else {
            rewardedListener.onRewardedAdLoadFailed(-5009)
        }
    }

    override fun showInterstitialAd(interstitialListener: InterstitialAdListener2?, backendConfigId: String?, ckvPsId: String?) {
        if (null == interstitialListener) {
            Logger2.d("Debug:", "mediation log: max: customAdapter: external interstitial: interstitialEventListener is NULL, returning")
            return
        }
        Logger2.d("Debug:", "mediation log: max: customAdapter: external: interstitial: showInterstitialAd: $backendConfigId")
        // Showing does not check the flow or whether config is loaded, and a missing adapter
        // reports -5003 here instead of the -5009 used for loads.
        val adapter = ExternalInterstitialAdapter.getInstance()
        if (null == adapter) {
            interstitialListener.onInterstitialAdDisplayFailed(-5003)
            return
        }
        if (backendConfigId.isNullOrEmpty()) {
            interstitialListener.onInterstitialAdDisplayFailed(-5003)
        } else if (ckvPsId.isNullOrEmpty()) {
            interstitialListener.onInterstitialAdDisplayFailed(-5003)
        } else {
            // Display requests record no load status; the adapter reports the outcome through the
            // listener.
            adapter.processDisplayRequest(interstitialListener, backendConfigId, ckvPsId)
        }
    }

    override fun showRewardedAd(rewardedListener: RewardedEventListener?, backendConfigId: String?, ckvPsId: String?) {
        if (null == rewardedListener) {
            Logger2.d("Debug:", "mediation log: max: customAdapter: external rewarded: rewardedEventListener is NULL, returning")
            return
        }
        Logger2.d("Debug:", "mediation log: max: customAdapter: external rewarded: showRewardedAd: $backendConfigId")
        // Same checks as interstitial display, using RewardedCustomAdapter and the rewarded
        // display-failed callback.
        val adapter = RewardedCustomAdapter.getInstance()
        if (null == adapter) {
            rewardedListener.onRewardedAdDisplayFailed(-5003)
            return
        }
        if (backendConfigId.isNullOrEmpty()) {
            rewardedListener.onRewardedAdDisplayFailed(-5003)
        } else if (ckvPsId.isNullOrEmpty()) {
            rewardedListener.onRewardedAdDisplayFailed(-5003)
        } else {
            adapter.processDisplayRequest(rewardedListener, backendConfigId, ckvPsId)
        }
    }
}
