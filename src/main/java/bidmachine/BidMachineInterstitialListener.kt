/*
 * Turns BidMachine interstitial SDK events into calls on a NetworkCallbacks object, tagged with
 * the placement id given at construction and the shared BidMachineNetwork's instanceRequestId.
 * Each handler first checks that callbacks has been assigned; until it is, events are only logged
 * and dropped, so the owner must set it before loading. Load and impression events store the ad on
 * bidmachineNet and compute itLoadedRevenue there, and close, expiry and show failure set that
 * field back to 0.0. Each handler catches any Exception and logs it instead of throwing back into
 * the SDK.
 */
package bidmachine

import app.velmetro.AutomationData
import admon.mediation.AdmonMediation
import app.net2.Logger2

import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.utils.BMError

/**
 * Keeps no ad state of its own apart from callbacks; the loaded ad and its revenue live on
 * bidmachineNet, shared with the network object it was built with.
 */
class BidMachineInterstitialListener(
    private val bidmachineNet: BidMachineNetwork,
    private val networkPlacementId: String
) : InterstitialListener {
    /**
     * Receiver for every forwarded event; while null, each handler returns after a debug log.
     */
    var callbacks: NetworkCallbacks? = null

    override fun onAdClicked(interstitialAd: InterstitialAd) {
        // The whole body sits in a try block so that an Exception from a callback or from the SDK
        // getters is logged rather than thrown to the SDK caller.
        try {
            if (callbacks == null) {
                Logger2.d(
                    "DalvaVel:",
                    "Bidmachine: interstitial: onAdClicked, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger2.d("DalvaVel:", "Bidmachine: interstitial: onAdClicked.")
            callbacks!!.onAdClicked(networkPlacementId, bidmachineNet.instanceRequestId)
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * The finished flag is ignored; closing zeros the stored revenue before telling callbacks the
     * ad is hidden.
     */
    override fun onAdClosed(interstitialAd: InterstitialAd, finished: Boolean) {
        try {
            if (callbacks == null) {
                Logger2.d(
                    "DalvaVel:",
                    "Bidmachine: interstitial: onAdHidden, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger2.d("DalvaVel:", "Bidmachine: interstitial: onAdHidden.")
            bidmachineNet.itLoadedRevenue = 0.0
            callbacks!!.onAdHidden(networkPlacementId, bidmachineNet.instanceRequestId)
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Expiry only clears the stored revenue; no callback is made.
     */
    override fun onAdExpired(interstitialAd: InterstitialAd) {
        try {
            if (callbacks == null) {
                Logger2.d(
                    "DalvaVel:",
                    "Bidmachine: interstitial: onAdExpired, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger2.d("DalvaVel:", "Bidmachine: interstitial: onAdExpired:")
            bidmachineNet.itLoadedRevenue = 0.0
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Re-stores the ad and recomputes revenue at display time, then reports it with the
     * "bidmachine" tag and the request id, unlike onAdLoaded, which uses "bd" and the creative id.
     */
    override fun onAdImpression(interstitialAd: InterstitialAd) {
        try {
            if (callbacks == null) {
                Logger2.d(
                    "DalvaVel:",
                    "Bidmachine: interstitial: onAdDisplayed, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger2.d("DalvaVel:", "Bidmachine: interstitial: onAdDisplayed.")
            bidmachineNet.interstitialAd = interstitialAd
            // Takes the automation path only when automation is running and a non-empty price
            // string exists for "PB_IT_Bidmachine"; an empty string falls to the auction price
            // below.
            if (AdmonMediation.getInstance()
                    .isAutomationRunning() && AutomationData.getInstance()
                    .getDalvaVelAdUnitCpm("PB_IT_Bidmachine").length > 0
            ) {
                // A string such as "1.2" gives 0.0012; a string that does not parse yields null
                // and falls back to the auction price divided by 1000, or 0.0 if there is no
                // auction result.
                bidmachineNet.itLoadedRevenue =
                    //as cpm value is coming in decimal inform of string
                    AutomationData.getInstance()
                        .getDalvaVelAdUnitCpm("PB_IT_Bidmachine")
                        .toDoubleOrNull()?.div(1000) ?: ((bidmachineNet.interstitialAd?.getAuctionResult()?.getPrice() ?: 0.0) / 1000)
            } else {
                // Without automation, the auction price is used, or 0.0 when the ad has no auction
                // result.
                bidmachineNet.itLoadedRevenue =
                    if (bidmachineNet.interstitialAd?.getAuctionResult() != null) bidmachineNet.interstitialAd!!.getAuctionResult()!!
                        .getPrice() else 0.0
                // Divides by 1000, turning a per-thousand price into a single-impression value: a
                // price of 2.5 is stored and reported as 0.0025.
                bidmachineNet.itLoadedRevenue = bidmachineNet.itLoadedRevenue / 1000
            }
            callbacks!!.onAdDisplayed(
                networkPlacementId,
                bidmachineNet.itLoadedRevenue,
                "bidmachine",
                bidmachineNet.instanceRequestId
            )
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Forwards the SDK error message with the "bd" tag; the stored revenue and ad are left
     * unchanged.
     */
    override fun onAdLoadFailed(interstitialAd: InterstitialAd, bmError: BMError) {
        try {
            if (callbacks == null) {
                Logger2.d(
                    "DalvaVel:",
                    "Bidmachine: interstitial: onAdLoadFailed, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger2.d(
                "DalvaVel:",
                "Bidmachine: interstitial: onAdLoadFail. Error: $bmError"
            )
            callbacks!!.onAdLoadFailed(
                networkPlacementId,
                "bd",
                bmError.getMessage(),
                bidmachineNet.instanceRequestId
            )
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        try {
            if (callbacks == null) {
                Logger2.d(
                    "DalvaVel:",
                    "Bidmachine: interstitial: onAdLoaded, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger2.d("DalvaVel:", "Bidmachine: interstitial: onAdLoaded.")
            // Stored before the revenue step because that step reads the price through
            // bidmachineNet.interstitialAd rather than the parameter.
            bidmachineNet.interstitialAd = interstitialAd
            if (AdmonMediation.getInstance()
                    .isAutomationRunning() && AutomationData.getInstance()
                    .getDalvaVelAdUnitCpm("PB_IT_Bidmachine").length > 0
            ) {
                bidmachineNet.itLoadedRevenue =
                    //as cpm value is coming in decimal inform of string
                    AutomationData.getInstance()
                        .getDalvaVelAdUnitCpm("PB_IT_Bidmachine")
                        .toDoubleOrNull()?.div(1000) ?: ((bidmachineNet.interstitialAd?.getAuctionResult()?.getPrice() ?: 0.0) / 1000)
            } else {
                bidmachineNet.itLoadedRevenue =
                    if (bidmachineNet.interstitialAd?.getAuctionResult() != null) bidmachineNet.interstitialAd!!.getAuctionResult()!!
                        .getPrice() else 0.0
                bidmachineNet.itLoadedRevenue = bidmachineNet.itLoadedRevenue / 1000
            }
            Logger2.d(
                "DalvaVel:",
                "Bidmachine: interstitial: onAdLoaded Revenue: ${bidmachineNet.itLoadedRevenue}"
            )
            // The creative id, or null when there is no auction result, is passed as the deal id.
            val dealId = interstitialAd.getAuctionResult()?.getCreativeId()
            callbacks!!.onAdLoaded(
                networkPlacementId,
                bidmachineNet.itLoadedRevenue,
                "bd",
                dealId
            )
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Clears revenue and forwards the error's toString() form, where load failure uses
     * getMessage().
     */
    override fun onAdShowFailed(interstitialAd: InterstitialAd, bmError: BMError) {
        try {
            if (callbacks == null) {
                Logger2.d(
                    "DalvaVel:",
                    "Bidmachine: interstitial: onAdDisplayFailed, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger2.d("DalvaVel:", "Bidmachine: interstitial: onAdDisplayFailed.")
            bidmachineNet.itLoadedRevenue = 0.0
            callbacks!!.onAdDisplayFailed(
                networkPlacementId,
                bidmachineNet.instanceRequestId,
                bmError.toString()
            )
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }
}
