/*
 * Turns InMobi interstitial events, used here as a rewarded ad, into NetworkCallbacks calls tagged
 * with the placement id and the network's current instanceRequestId. When callbacks is unset,
 * every handler only logs and returns, so callbacks must be assigned before events arrive. Load
 * success and display both store a per-impression revenue on the shared network object, and
 * dismissal and display failure reset it to zero. A reward unlock only sets a flag, and the reward
 * is reported at dismissal. Most handlers catch and log exceptions, but onAdDismissed and
 * onRewardsUnlocked do not.
 */
package bidmachine

import app.velmetro.AutomationData
import admon.mediation.AdmonMediation
import app.net2.Logger2
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

/**
 * One adapter serves a single placement id and network object, both fixed at construction, while
 * callbacks can be replaced at any time.
 */
class InMobiRewardedAdapter(inmobiNet: InMobiNetwork, networkPlacementId: String) : InterstitialAdEventListener() {
    var callbacks: NetworkCallbacks? = null
    /**
     * Set by onRewardsUnlocked and read then cleared by onAdDismissed, this flag carries the
     * reward from one event to the other.
     */
    private var rewardGranted: Boolean = false
    private val placementId = networkPlacementId
    private val network = inmobiNet

    override fun onAdClicked(interstitial: InMobiInterstitial, params: MutableMap<Any, Any>?) {
        try {
            if (callbacks == null) {
                Logger2.d("DalvaVel:", "Inmobi: rewarded: onAdClicked, pbNetworkCallbacks is null, returning")
                return
            }
            Logger2.d("DalvaVel:", "Inmobi: rewarded: onAdClicked.")
            callbacks?.onAdClicked(placementId, network.instanceRequestId)
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    override fun onAdLoadFailed(interstitial: InMobiInterstitial, status: InMobiAdRequestStatus) {
        try {
            if (callbacks == null) {
                Logger2.d("DalvaVel:", "Inmobi: rewarded: onAdLoadFail, pbNetworkCallbacks is null, returning")
                return
            }
            Logger2.d("DalvaVel:", "Inmobi: rewarded: onAdLoadFail. Error: ${status.message}")
            // If InMobi gives no message, the failure is reported as "request_failed".
            val errorMessage = status.message ?: "request_failed"
            callbacks?.onAdLoadFailed(placementId, "im", errorMessage, network.instanceRequestId)
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    override fun onAdLoadSucceeded(interstitial: InMobiInterstitial, metaInfo: AdMetaInfo) {
        try {
            if (callbacks == null) {
                Logger2.d("DalvaVel:", "Inmobi: rewarded: onAdLoaded, pbNetworkCallbacks is null, returning")
                return
            }
            Logger2.d("DalvaVel:", "Inmobi: rewarded: onAdLoaded.")
            // During automation a configured CPM overrides the bid; both are CPM values
            if (AdmonMediation.instance.isAutomationRunning() && AutomationData.instance.getDalvaVelAdUnitCpm("PB_RV_Inmobi").isNotEmpty()) {
                // A configured CPM string of "3" gives 0.003 per impression. A non-numeric string
                // falls back to the bid.
                network.rvLoadedRevenue = (AutomationData.instance.getDalvaVelAdUnitCpm("PB_RV_Inmobi").toDoubleOrNull() ?: metaInfo.bid) / 1000
            } else {
                // The bid is taken as a CPM, so a bid of 2.5 stores 0.0025 per impression.
                network.rvLoadedRevenue = (metaInfo.bid / 1000)
            }
            Logger2.d("DalvaVel:", "Inmobi: rewarded: onAdLoaded Revenue: ${network.rvLoadedRevenue}")
            // The load callback gets the creative id as its last argument, while the other
            // callbacks get the instanceRequestId.
            callbacks?.onAdLoaded(placementId, network.rvLoadedRevenue, "im", metaInfo.creativeID)

        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    override fun onAdDismissed(interstitial: InMobiInterstitial) {
        if (callbacks == null) {
            Logger2.d("DalvaVel:", "Inmobi: rewarded: onAdHidden, pbNetworkCallbacks is null, returning")
            return
        }
        Logger2.d("DalvaVel:", "Inmobi: rewarded: onAdHidden.")
        // Clears the revenue that load or display stored on the shared network object.
        network.rvLoadedRevenue = 0.0
        // The reward is sent before onAdHidden, and only if an unlock arrived during this showing;
        // resetting the flag afterwards makes the next showing start without a reward.
        if (rewardGranted)
            callbacks?.onUserRewarded(placementId, network.instanceRequestId)
        rewardGranted = false
        callbacks?.onAdHidden(placementId, network.instanceRequestId)
    }

    override fun onAdDisplayFailed(interstitial: InMobiInterstitial) {
        try {
            if (callbacks == null) {
                Logger2.d("DalvaVel:", "Inmobi: rewarded: onAdDisplayFailed, pbNetworkCallbacks is null, returning")
                return
            }
            Logger2.d("DalvaVel:", "Inmobi: rewarded: onAdDisplayFailed.")
            network.rvLoadedRevenue = 0.0
            callbacks?.onAdDisplayFailed(placementId, network.instanceRequestId, "error_unspecified")
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    override fun onAdDisplayed(interstitial: InMobiInterstitial, metaInfo: AdMetaInfo) {
        try {
            if (callbacks == null) {
                Logger2.d("DalvaVel:", "Inmobi: rewarded: onAdDisplayed, pbNetworkCallbacks is null, returning")
                return
            }
            Logger2.d("DalvaVel:", "Inmobi: rewarded: onAdDisplayed.")
            // Revenue is computed again at display time in the same way as at load, so the latest
            // automation CPM or bid is reported; here the network name is "inmobi" instead of the
            // "im" used at load.
            if (AdmonMediation.instance.isAutomationRunning() && AutomationData.instance.getDalvaVelAdUnitCpm("PB_RV_Inmobi").isNotEmpty()) {
                network.rvLoadedRevenue = (AutomationData.instance.getDalvaVelAdUnitCpm("PB_RV_Inmobi").toDoubleOrNull() ?: metaInfo.bid) / 1000
            } else {
                network.rvLoadedRevenue = (metaInfo.bid / 1000)
            }
            callbacks?.onAdDisplayed(placementId, network.rvLoadedRevenue, "inmobi", network.instanceRequestId)
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    override fun onRewardsUnlocked(
        interstitial: InMobiInterstitial,
        params: MutableMap<Any, Any>?
    ) {
        if (callbacks == null) {
            Logger2.d("DalvaVel:", "Inmobi: rewarded: onRewardsUnlocked, pbNetworkCallbacks is null, returning")
            return
        }
        Logger2.d("DalvaVel:", "Inmobi: rewarded: onRewardsUnlocked.")
        // No callback fires yet; if the ad is never dismissed, the reward is never reported.
        rewardGranted = true
    }
}
