/*
 * Turns BidMachine rewarded-ad SDK events into NetworkCallbacks calls, tagged with the
 * construction-time placement id and the shared BidMachineNetwork's instanceRequestId. Callbacks
 * must be assigned before events arrive; while it is null each handler logs and returns. Load and
 * impression store the ad on bidmachineNet and compute rvLoadedRevenue there, while close, expiry
 * and show failure set it back to 0.0. The reward is not forwarded when the SDK grants it:
 * onAdRewarded sets the rewarded flag, and onAdClosed reports onUserRewarded just before
 * onAdHidden when the flag is true. Each handler catches and logs any Exception.
 */
package bidmachine

import app.velmetro.AutomationData
import admon.mediation.AdmonMediation
import app.net2.Logger2

import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.utils.BMError

/**
 * Follows the same pattern as the interstitial listener but writes rewardedAd and rvLoadedRevenue
 * and reads the "PB_RV_Bidmachine" automation key.
 */
class BidMachineRewardedListener(
    private val bidmachineNet: BidMachineNetwork,
    private val networkPlacementId: String
) : RewardedListener {
    /**
     * While null, every handler logs and returns without effect, including onAdRewarded, so a
     * reward granted then is not recorded in the rewarded flag.
     */
    var callbacks: NetworkCallbacks? = null
    /**
     * Set by onAdRewarded and read by onAdClosed to decide whether onUserRewarded is called.
     */
    var rewarded: Boolean = false

    override fun onAdClicked(rewardedAd: RewardedAd) {
        try {
            if (callbacks == null) {
                Logger2.d(
                    "DalvaVel:",
                    "Bidmachine: rewarded: onAdClicked, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger2.d("DalvaVel:", "Bidmachine: rewarded: onAdClicked.")
            callbacks!!.onAdClicked(networkPlacementId, bidmachineNet.instanceRequestId)
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * finished is ignored; whether the user is reported as rewarded depends on the rewarded flag
     * alone.
     */
    override fun onAdClosed(rewardedAd: RewardedAd, finished: Boolean) {
        try {
            if (callbacks == null) {
                Logger2.d(
                    "DalvaVel:",
                    "Bidmachine: rewarded: onAdHidden, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger2.d("DalvaVel:", "Bidmachine: rewarded: onAdHidden.")
            bidmachineNet.rvLoadedRevenue = 0.0
            // The reward call precedes onAdHidden, so callbacks see the reward before the ad is
            // reported hidden.
            if (rewarded)
                callbacks!!.onUserRewarded(networkPlacementId, bidmachineNet.instanceRequestId)
            callbacks!!.onAdHidden(networkPlacementId, bidmachineNet.instanceRequestId)
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Clears the stored revenue only; no callback is made.
     */
    override fun onAdExpired(rewardedAd: RewardedAd) {
        try {
            if (callbacks == null) {
                Logger2.d(
                    "DalvaVel:",
                    "Bidmachine: rewarded: onAdExpired, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger2.d("DalvaVel:", "Bidmachine: rewarded: onAdExpired:")
            bidmachineNet.rvLoadedRevenue = 0.0
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Recomputes revenue at display time and reports it with the "bidmachine" tag and the request
     * id, while onAdLoaded uses "bd" and the creative id.
     */
    override fun onAdImpression(rewardedAd: RewardedAd) {
        try {
            if (callbacks == null) {
                Logger2.d(
                    "DalvaVel:",
                    "Bidmachine: rewarded: onAdDisplayed, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger2.d("DalvaVel:", "Bidmachine: rewarded: onAdDisplayed.")
            bidmachineNet.rewardedAd = rewardedAd
            // The automation price applies only when automation is running and a non-empty price
            // string exists for "PB_RV_Bidmachine".
            if (AdmonMediation.getInstance()
                    .isAutomationRunning() && AutomationData.getInstance()
                    .getDalvaVelAdUnitCpm("PB_RV_Bidmachine").length > 0
            ) {
                // "3" gives 0.003; a string that does not parse falls back to the auction price
                // divided by 1000, and to 0.0 without an auction result.
                bidmachineNet.rvLoadedRevenue =
                    //as cpm value is coming in decimal inform of string
                    AutomationData.getInstance().getDalvaVelAdUnitCpm("PB_RV_Bidmachine")
                        .toDoubleOrNull()?.div(1000) ?: ((bidmachineNet.rewardedAd?.getAuctionResult()?.getPrice() ?: 0.0) / 1000)
            } else {
                // Otherwise the auction price, or 0.0 with no auction result, is divided by 1000
                // on the next line: a price of 4.0 becomes 0.004.
                bidmachineNet.rvLoadedRevenue =
                    if (bidmachineNet.rewardedAd?.getAuctionResult() != null) bidmachineNet.rewardedAd!!.getAuctionResult()!!
                        .getPrice() else 0.0
                bidmachineNet.rvLoadedRevenue = bidmachineNet.rvLoadedRevenue / 1000
            }
            callbacks!!.onAdDisplayed(
                networkPlacementId,
                bidmachineNet.rvLoadedRevenue,
                "bidmachine",
                bidmachineNet.instanceRequestId
            )
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Forwards the SDK error's getMessage() with the "bd" tag; revenue and the stored ad are
     * untouched.
     */
    override fun onAdLoadFailed(rewardedAd: RewardedAd, bmError: BMError) {
        try {
            if (callbacks == null) {
                Logger2.d(
                    "DalvaVel:",
                    "Bidmachine: rewarded: onAdLoadFailed, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger2.d("DalvaVel:", "Bidmachine: rewarded: onAdLoadFail. Error: $bmError")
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

    override fun onAdLoaded(rewardedAd: RewardedAd) {
        try {
            if (callbacks == null) {
                Logger2.d(
                    "DalvaVel:",
                    "Bidmachine: rewarded: onAdLoaded, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger2.d("DalvaVel:", "Bidmachine: rewarded: onAdLoaded.")
            // Stored first because the revenue step reads the price through
            // bidmachineNet.rewardedAd rather than the parameter.
            bidmachineNet.rewardedAd = rewardedAd
            if (AdmonMediation.getInstance()
                    .isAutomationRunning() && AutomationData.getInstance()
                    .getDalvaVelAdUnitCpm("PB_RV_Bidmachine").length > 0
            ) {
                bidmachineNet.rvLoadedRevenue =
                    //as cpm value is coming in decimal inform of string
                    AutomationData.getInstance().getDalvaVelAdUnitCpm("PB_RV_Bidmachine")
                        .toDoubleOrNull()?.div(1000) ?: ((bidmachineNet.rewardedAd?.getAuctionResult()?.getPrice() ?: 0.0) / 1000)
            } else {
                bidmachineNet.rvLoadedRevenue =
                    if (bidmachineNet.rewardedAd?.getAuctionResult() != null) bidmachineNet.rewardedAd!!.getAuctionResult()!!
                        .getPrice() else 0.0
                bidmachineNet.rvLoadedRevenue = bidmachineNet.rvLoadedRevenue / 1000
            }
            Logger2.d(
                "DalvaVel:",
                "Bidmachine: rewarded: onAdLoaded Revenue: ${bidmachineNet.rvLoadedRevenue}"
            )
            // The creative id from the auction result, or null if there is none, is sent as the
            // deal id.
            val dealId = rewardedAd.getAuctionResult()?.getCreativeId()
            callbacks!!.onAdLoaded(networkPlacementId, bidmachineNet.rvLoadedRevenue, "bd", dealId)
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Records the reward instead of forwarding it; the matching callback is made later by
     * onAdClosed.
     */
    override fun onAdRewarded(rewardedAd: RewardedAd) {
        try {
            if (callbacks == null) {
                Logger2.d(
                    "DalvaVel:",
                    "Bidmachine: rewarded: onAdRewarded, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger2.d("DalvaVel:", "Bidmachine: rewarded: onAdRewarded.")
            rewarded = true
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Clears revenue and forwards the error's toString() form, where load failure uses
     * getMessage().
     */
    override fun onAdShowFailed(rewardedAd: RewardedAd, bmError: BMError) {
        try {
            if (callbacks == null) {
                Logger2.d(
                    "DalvaVel:",
                    "Bidmachine: rewarded: onAdDisplayFailed, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger2.d("DalvaVel:", "Bidmachine: rewarded: onAdDisplayFailed.")
            bidmachineNet.rvLoadedRevenue = 0.0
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
