/*
 * Runs the interstitial side of a floor-priced ad flow under controller type 1.
 * initialRequestDelay sends a load request to every adapter in networkAdapters, each with a floor
 * based on userAverageCpm. It tracks each attempt and counts the accepted ones in
 * activeRequestCount. showRequest then asks the adapter keyed by loadedNetwork to show, and clears
 * readyForRequests when the show succeeds. Both paths read state held by DalvaVelController and
 * stop early while the user is ineligible or the app is paused.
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
 * The literal 1 passed to DalvaVelController is the same type code sent with every
 * sendDalvaVelTracking call below.
 */
class DalvaVelInterstitial(
    dalvaVelAdsCallback: DalvaVelManager.AdEventForwarder,
    historicClient: HistoricalClient3,
    decisionMaker: DecisionMaker
) : DalvaVelController(1, historicClient, dalvaVelAdsCallback, decisionMaker) {
    init {
        Logger2.d("DalvaVel:", "1: starting IT initialization")
    }

    override suspend fun initialize() {
        super.initialize()
    }

    /**
     * Maps the admon_dalvavel experiment variant to a runtime value: 0 gives an empty string, 1
     * reads admon_pb_it_var1 and 2 reads admon_pb_it_var2; any other variant, or an exception from
     * the config, also ends in an empty string.
     */
    override fun getRuntimeString(): String {
        try {
            val experimentVariant: Int =
                AdmonMediation.instance.admonConfig.getExperimentVariant("admon_dalvavel")
            if (experimentVariant == 0) {
                Logger2.d("DalvaVel:", "1: experiment in control, Returning..")
                return ""
            } else if (experimentVariant == 1) {
                return AdmonMediation.instance.admonConfig.getRuntime("admon_pb_it_var1")
            } else if (experimentVariant == 2) {
                return AdmonMediation.instance.admonConfig.getRuntime("admon_pb_it_var2")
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

        Logger2.d("Mediation:", "1: sending request to networks")
        super.initialRequestDelay()
        // One map is shared by every network in the loop, and requestTrackO is overwritten on each
        // pass so each event names its own network.
        val keyValues = getCommonTrackingValues()
        keyValues["requestId"] = requestId.toString()
        keyValues["requestTrackG"] = floorLog
        keyValues["requestReason"] = requestType
        for (networkKey in networkAdapters.keys) {
            Logger2.d("Mediation:", "1: sending request to $networkKey")
            keyValues["requestTrackO"] = statusLog + "@" + networkKey

            // AdMob gets the floor scaled by its configured multiplier
            var networkFloor: Double
            // Example: a userAverageCpm of 0.5 and a multiplier of 1.2 give "am" a floor of 0.6,
            // tracked from 600.0 after the times-1000 step below, while other networks keep 0.5.
            if ("am" == networkKey) {
                // eligibilityConfig must be set whenever "am" is a key, since !! throws here and
                // nothing in this method catches it.
                networkFloor = this.userAverageCpm * eligibilityConfig!!.admobRequestFloorMultiplier
            } else {
                networkFloor = this.userAverageCpm
            }
            val dalvaVelManager = DalvaVelManager
            dalvaVelManager.sendDalvaVelTracking("request", 1, keyValues)

            val interstitialPBAdUnit =
                decisionMaker.getAdUnitForAdUnitName(PlacementIdConfig.PB_INTERSTITIAL_AD_UNIT_NAME)
            val unifiedTracking =
                AdmonMediation.instance.featureController.unifiedTracking
            unifiedTracking.requestTracking(
                interstitialPBAdUnit,
                this.requestType,
                AdUtils.getNetworkNameForKey(networkKey),
                AdUtils.toNonScientificString(networkFloor * 1000)
            )
            // Every adapter must implement DalvaVelRequest or the cast throws. Only accepted loads
            // raise activeRequestCount.
            if ((networkAdapters[networkKey] as DalvaVelRequest).sendInterLoadRequest(
                    networkFloor,
                    this.requestId
                )
            ) {
                activeRequestCount++
            } else {
                // These keys are removed again so the remaining networks in this loop do not carry them.
                keyValues["error"] = "sdk_not_initialized"
                keyValues["network"] = networkKey
                dalvaVelManager.sendDalvaVelTracking("load_fail", 1, keyValues)
                keyValues.remove("error")
                keyValues.remove("network")
            }
        }
    }

    /**
     * Returns true only when the loaded network's adapter accepts the show; being ineligible,
     * paused, having nothing loaded or hitting an exception all give false.
     */
    fun showRequest(): Boolean {
        if (!this.isUserEligible || this.appPaused) {
            return false
        }

        try {
            val finalShowStatus: Boolean
            if (this.loadedNetwork.isNotEmpty()) {
                Logger2.d("DalvaVel:", " 1: sending show request to " + this.loadedNetwork)
                // Pending loads are reset before showing, but only while activeRequestCount says
                // some are still outstanding.
                if (this.activeRequestCount > 0) {
                    this.resetRequestState()
                }
                finalShowStatus =
                    (networkAdapters[this.loadedNetwork] as DalvaVelRequest).sendInterShowRequest()
            } else {
                finalShowStatus = false
            }
            Logger2.d("DalvaVel:", " 1: final inter show status returning to game $finalShowStatus")
            if (finalShowStatus) {
                this.readyForRequests = false
            }
            // When the ad unit exists, a view is tracked and the unit is marked unloaded with zero
            // revenue, whether or not the show succeeded.
            val interstitialAdUnit = decisionMaker.getAdUnitForAdUnitId("pb_it_adUnit")
            if (interstitialAdUnit != null) {
                val unifiedTracking: BelvaVoTracker =
                    AdmonMediation.instance.featureController.unifiedTracking
                unifiedTracking.viewRequest(interstitialAdUnit)
                interstitialAdUnit.loaded = false
                interstitialAdUnit.revenue = 0.0
            }
            return finalShowStatus
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
        return false
    }
}
