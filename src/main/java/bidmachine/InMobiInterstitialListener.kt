package bidmachine

import admon.mediation.AdmonMediation
import app.velmetro.AutomationData
import app.net2.Logger2
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

/**
 * One listener serves one InMobiNetwork and one placement. While callbacks is null, every event is
 * logged and dropped.
 */
class InMobiInterstitialListener(private val network: InMobiNetwork, private val placementId: String) : InterstitialAdEventListener(){
    private var callbacks: NetworkCallbacks? = null

    /**
     * Passing null detaches the listener. Destroy uses this to silence events that arrive late.
     */
    fun setCallbacks(callbacks: NetworkCallbacks?) {
        this.callbacks = callbacks
    }

    override fun onAdLoadSucceeded(interstitial: InMobiInterstitial, info: AdMetaInfo) {
        try {
            if (callbacks == null) {
                Logger2.d("DalvaVel:", "Inmobi: interstitial: onAdLoaded, pbNetworkCallbacks is null, returning")
                return
            }
            Logger2.d("DalvaVel:", "Inmobi: interstitial: onAdLoaded.")

            // Under automation a configured CPM overrides the bid reported by the SDK
            if (AdmonMediation.getInstance().isAutomationRunning() && AutomationData.getInstance().getDalvaVelAdUnitCpm("PB_IT_Inmobi").isNotEmpty()) {
                network.itLoadedRevenue = (AutomationData.getInstance().getDalvaVelAdUnitCpm("PB_IT_Inmobi").toDoubleOrNull() ?: info.bid).div(1000)
            } else {
                // The SDK bid is a CPM, so dividing by 1000 gives per-impression revenue. For
                // example, 3.0 becomes 0.003.
                network.itLoadedRevenue = info.bid.div(1000)
            }
            Logger2.d("DalvaVel:", "Inmobi: interstitial: onAdLoaded Revenue: ${network.itLoadedRevenue}")
            // The load callback passes the creative id and network code "im", while the other
            // events pass the request id.
            callbacks?.onAdLoaded(placementId, network.itLoadedRevenue, "im", info.creativeID)
        }
        catch (exception: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", exception)
        }
    }

    override fun onAdLoadFailed(interstitial: InMobiInterstitial, status: InMobiAdRequestStatus) {
        try {
            if (callbacks == null) {
                Logger2.d("DalvaVel:", "Inmobi: interstitial: onAdLoadFail, pbNetworkCallbacks is null, returning")
                return
            }
            Logger2.d("DalvaVel:", "Inmobi: interstitial: onAdLoadFail. Error: $status")
            // Used when the status carries no message, so the caller always gets a reason.
            val error = status.message ?: "request_failed"
            callbacks?.onAdLoadFailed(placementId, "im", error, network.instanceRequestId)
        }
        catch (exception: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", exception)
        }
    }

    override fun onAdClicked(interstitial: InMobiInterstitial, map: MutableMap<Any, Any>?) {
        try {
            if (callbacks == null) {
                Logger2.d("DalvaVel:", "Inmobi: interstitial: onAdClicked, pbNetworkCallbacks is null, returning")
                return
            }
            Logger2.d("DalvaVel:", "Inmobi: interstitial: onAdClicked.")
            callbacks?.onAdClicked(placementId, network.instanceRequestId)
        }
        catch (exception: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", exception)
        }
    }

    override fun onAdDismissed(interstitial: InMobiInterstitial) {
        try {
            if (callbacks == null) {
                Logger2.d("DalvaVel:", "Inmobi: interstitial: onAdHidden, pbNetworkCallbacks is null, returning")
                return
            }
            Logger2.d("DalvaVel:", "Inmobi: interstitial: onAdHidden.")
            // Cleared when the ad closes, so its revenue does not carry over to a later ad.
            network.itLoadedRevenue = 0.0
            callbacks?.onAdHidden(placementId, network.instanceRequestId)
        }
        catch (exception: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", exception)
        }
    }

    override fun onAdDisplayed(interstitial: InMobiInterstitial, info: AdMetaInfo) {
        try {
            if (callbacks == null) {
                Logger2.d("DalvaVel:", "Inmobi: interstitial: onAdDisplayed, pbNetworkCallbacks is null, returning")
                return
            }
            Logger2.d("DalvaVel:", "Inmobi: interstitial: onAdDisplayed.")

            // Revenue is recomputed at display using the same rule as at load. The display event
            // reports the network as "inmobi", not "im".
            if (AdmonMediation.getInstance().isAutomationRunning() && AutomationData.getInstance().getDalvaVelAdUnitCpm("PB_IT_Inmobi").isNotEmpty()) {
                network.itLoadedRevenue = (AutomationData.getInstance().getDalvaVelAdUnitCpm("PB_IT_Inmobi").toDoubleOrNull() ?: info.bid).div(1000)
            } else {
                network.itLoadedRevenue = info.bid.div(1000)
            }
            callbacks?.onAdDisplayed(placementId, network.itLoadedRevenue, "inmobi", network.instanceRequestId)
        }
        catch (exception: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", exception)
        }
    }

    override fun onAdDisplayFailed(interstitial: InMobiInterstitial) {
        try {
            if (callbacks == null) {
                Logger2.d("DalvaVel:", "Inmobi: interstitial: onAdDisplayFailed, pbNetworkCallbacks is null, returning")
                return
            }
            Logger2.d("DalvaVel:", "Inmobi: interstitial: onAdDisplayFailed.")
            // A failed display clears the revenue. A fixed reason is sent because this callback
            // gives no error detail.
            network.itLoadedRevenue = 0.0
            callbacks?.onAdDisplayFailed(placementId, network.instanceRequestId, "error_unspecified")
        }
        catch (exception: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", exception)
        }
    }
}
