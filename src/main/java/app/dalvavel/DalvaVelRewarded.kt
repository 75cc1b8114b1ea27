/*
 * Runs the rewarded side of the same floor-priced flow under controller type 3.
 * initialRequestDelay fans a rewarded load request out to every adapter in networkAdapters, tracks
 * each attempt and counts the accepted ones in activeRequestCount. showRequest resets request
 * state, asks the adapter keyed by loadedNetwork to show, and then clears the tracked ad unit.
 * Both methods share eligibility, pause, request id and log state with DalvaVelController, and
 * neither sends anything while the user is ineligible or the app is paused.
 */
package app.dalvavel

import ad.game.config.PlacementIdConfig
import ads.decision.DecisionMaker
import ads.dalvavel.DalvaVelManager
import admon.mediation.AdmonMediation
import admon.mediation.BelvaVoTracker
import app.historical.HistoricalClient3
import app.net2.AdUtils
import app.net2.Logger2
import dalvavel.DalvaVelRequest

/**
 * The literal 3 passed to DalvaVelController matches the type code used in every
 * sendDalvaVelTracking call in this class.
 */
class DalvaVelRewarded(
    dalvaVelAdsCallback: DalvaVelManager.AdEventForwarder,
    historicClient: HistoricalClient3,
    decisionMaker: DecisionMaker
) : DalvaVelController(3, historicClient, dalvaVelAdsCallback, decisionMaker) {
    init {
        Logger2.d("DalvaVel:", "3: starting RV initialization")
    }

    override suspend fun initialize() {
        super.initialize()
    }

    /**
     * Variant 0 returns an empty string, 1 reads admon_pb_rv_var1 and 2 reads admon_pb_rv_var2; an
     * unknown variant or a config exception also yields an empty string.
     */
    override fun getRuntimeString(): String {
        try {
            val experimentVariant: Int =
                AdmonMediation.instance.admonConfig.getExperimentVariant("admon_dalvavel")
            if (experimentVariant == 0) {
                Logger2.d("DalvaVel:", "3: experiment in control, Returning..")
                return ""
            } else if (experimentVariant == 1) {
                return AdmonMediation.instance.admonConfig.getRuntime("admon_pb_rv_var1")
            } else if (experimentVariant == 2) {
                return AdmonMediation.instance.admonConfig.getRuntime("admon_pb_rv_var2")
            }
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
        return ""
    }

    override suspend fun initialRequestDelay() {
        // Requests go out only while the user is eligible and the app is not paused.
        if (!this.isUserEligible || this.appPaused) {
            return
        }

        Logger2.d("DalvaVel:", "3: sending request to networks")
       super.initialRequestDelay()
        // The same map carries the request id, floor log and reason for every network, with only
        // requestTrackO replaced on each pass.
        val keyValues = getCommonTrackingValues()
        keyValues["requestId"] = requestId.toString()
        keyValues["requestTrackG"] = floorLog
        keyValues["requestReason"] = requestType
        for (networkKey in networkAdapters.keys) {
            Logger2.d("DalvaVel:", "3: sending request to $networkKey")
            // AdMob's tracked floor is scaled by its configured multiplier
            var networkFloor: Double
            // Example: a userAverageCpm of 0.4 and a multiplier of 2 track a floor of 0.8 for
            // "am", sent as 800.0 after the times-1000 step, while the load itself still gets 0.4.
            if ("am" == networkKey) {
                // eligibilityConfig must be non-null when "am" is present, because !! throws and
                // this method has no catch.
                networkFloor = this.userAverageCpm * eligibilityConfig!!.admobRequestFloorMultiplier
            } else {
                networkFloor = this.userAverageCpm
            }
            keyValues["requestTrackO"] = statusLog + "@" + networkKey
            val dalvaVelManager = DalvaVelManager
            dalvaVelManager.sendDalvaVelTracking("request", 3, keyValues)

            val rewardedPBAdUnit =
                decisionMaker.getAdUnitForAdUnitName(
                    PlacementIdConfig.PB_REWARDED_AD_UNIT_NAME
                )
            val unifiedTracking =
                AdmonMediation.instance.featureController.unifiedTracking
            unifiedTracking.requestTracking(
                rewardedPBAdUnit,
                this.requestType,
                AdUtils.getNetworkNameForKey(networkKey),
                AdUtils.toNonScientificString(networkFloor * 1000)
            )
            // The load request receives the unscaled average CPM for every network, including
            // "am". Adapters must implement DalvaVelRequest or the cast throws.
            if ((networkAdapters[networkKey] as DalvaVelRequest).sendRewardedLoadRequest(
                    this.userAverageCpm,
                    this.requestId
                )
            ) {
                activeRequestCount++
            } else {
                // These keys are removed again once the failure is tracked.
                keyValues["error"] = "sdk_not_initialized"
                keyValues["network"] = networkKey
                dalvaVelManager.sendDalvaVelTracking(
                    "load_fail",
                    3,
                    keyValues
                )
                keyValues.remove("error")
                keyValues.remove("network")
            }
        }
    }

    /**
     * Returns the adapter's show result; ineligibility, pause, an empty loadedNetwork or any
     * exception give false.
     */
    fun showRequest(): Boolean {
        if (!this.isUserEligible || this.appPaused) {
            return false
        }

        try {
            val finalShowStatus: Boolean
            if (this.loadedNetwork.isNotEmpty()) {
                Logger2.d("DalvaVel:", "3: sending rewarded show request to " + this.loadedNetwork)
                // Unlike a guarded reset, this clears request state before every show attempt,
                // even when no loads are pending.
                this.resetRequestState()
                finalShowStatus =
                    (networkAdapters[this.loadedNetwork] as DalvaVelRequest).sendRewardedShowRequest()
            } else {
                finalShowStatus = false
            }
            Logger2.d("DalvaVel:", "3: final rewarded show status returning to game $finalShowStatus")
            // readyForRequests drops to false only after a successful show.
            if (finalShowStatus) {
                this.readyForRequests = false
            }
            // The ad unit is looked up by id, while the request path looks it up by name; if it is
            // found, a view is tracked and it is reset to unloaded with zero revenue regardless of
            // the show result.
            val rewardedAdUnit = decisionMaker.getAdUnitForAdUnitId("pb_rv_adUnit")
            if (rewardedAdUnit != null) {
                val unifiedTracking: BelvaVoTracker =
                    AdmonMediation.instance.featureController.unifiedTracking
                unifiedTracking.viewRequest(rewardedAdUnit)
                rewardedAdUnit.loaded = false
                rewardedAdUnit.revenue = 0.0
            }
            return finalShowStatus
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
        return false
    }
}
