/*
 * Adapts the Max mediation platform to the MediationAdapter contract for two fullscreen
 * placements, INTERSTITIAL and RV_BACKFILL. Ad units are built from configured ids in updateAdUnit
 * and stored in name and id maps owned by the controller's maxPlatform. After every state change
 * the unit is written back through updateNameToAdUnitMap. initialize creates the platform ad
 * objects and starts loads. Platform events arrive through paired Logic and Properties handlers:
 * the Logic handlers notify the decision maker and application data, and the Properties handlers
 * update the unit's flags and reload. Failed loads retry on a timer with a growing delay.
 */
package mediation.max

import ads.mediation.MediationAdapter
import admon.mediation.AdmonMediation
import admon.mediation.max.MaxAdInfo
import admon.mediation.max.MaxMediationController
import admon.model.AdUnitData
import admon.model.AdUnitInfo
import app.health.MediationHealth
import app.net2.AdUtils
import app.net2.DeviceStats
import app.net2.Logger2
import app.net2.TaskScheduler
import java.util.concurrent.TimeUnit

/**
 * The controller supplies maxPlatform, which holds every ad unit map and performs the create,
 * load, ready and show calls; this class keeps no unit state of its own.
 */
class MaxInterstitialAdapter(private var maxController: MaxMediationController) : MediationAdapter {
    /**
     * Set only at the end of a successful initialize; isAvailable and show return false until
     * then.
     */
    private var initialized = false
    /**
     * True from a show attempt until the hidden or display-failed Properties handler runs, or
     * until the platform rejects the show call; exposed through isPlacementPlaying.
     */
    private var placementPlaying = false
    /**
     * Replaced in init, so every loop in this class walks INTERSTITIAL then RV_BACKFILL in that
     * order.
     */
    private var placementNames: List<String> = ArrayList()

    init {
        placementNames = listOf("INTERSTITIAL", "RV_BACKFILL")
    }

    /**
     * Does nothing when interstitial mediation is disabled in config, apart from reporting that
     * state to MediationHealth. RV_BACKFILL is skipped while reducedRewardedVideo is on, which
     * matches the early false in isAvailable and show.
     */
    override fun initialize() {
        MediationHealth.checkIntegration(
            "INTERSTITIAL",
            AdmonMediation.getInstance().getAdmonConfig().mediationInterstitialEnabled()
        )
        if (AdmonMediation.getInstance().getAdmonConfig().mediationInterstitialEnabled()) {
            Logger2.d("Mediation: Max:", "MaxInterstitials: initialize")
            for (placementName in placementNames) {
                if (AdmonMediation.getInstance().getFeatureController().reducedRewardedVideo
                        .isFeatureEnabled() &&
                    placementName == "RV_BACKFILL"
                ) continue
                // A unit normally exists already because updateAdUnit ran first; the fallback
                // below passes a null id.
                var adUnit: AdUnitInfo? = getAdUnitForName(placementName)
                if (adUnit == null) {
                    Logger2.w(
                        "Mediation: Max:",
                        "MaxInterstitials: adUnit not created till initialize"
                    )
                    adUnit = createAdUnit(placementName, null)
                    if (adUnit == null) {
                        Logger2.w(
                            "Mediation: Max:",
                            "MaxInterstitial: Interstitial initialization skipped $placementName"
                        )
                        AdmonMediation.getInstance().getMediation().trackAd("interstitial", "interstitial_init", "", "fail", "", "")
                        // Returning here ends the whole loop and leaves initialized false, so
                        // later placements get no ad object or load and isAvailable and show keep
                        // returning false.
                        return
                    }
                    updateNameToAdUnitMap(adUnit.name, adUnit)
                    mapAdUnitIdToName(adUnit.adUnitId, adUnit.name)
                }
                // The platform ad object must exist before load asks the platform to fetch into
                // it.
                createAdObject(adUnit)
                load(placementName)
            }
            AdmonMediation.getInstance().getMediation().trackAd("interstitial", "interstitial_init", "", "success", "", "")
            MediationHealth.checkInitialization("INTERSTITIAL")
            // The success event and the flag are set only after every placement in the loop was
            // processed.
            initialized = true
        }
    }

    private fun createAdObject(adUnit: AdUnitInfo?) {
        Logger2.d("Mediation: Max:", "MaxInterstitials: createInterstitialAdObj: adUnit - $adUnit")
        if (adUnit == null) {
            return
        }
        maxController.maxPlatform.interstitialCreateAdObj(adUnit)
    }

    /**
     * Returns null unless the name is one of the two known placements and adUnitId passes
     * AdUtils.isValidString. For example, name INTERSTITIAL gives gamePlacement 1 and adType
     * interstitial, while RV_BACKFILL gives 3 and w2e.
     */
    private fun createAdUnit(name: String, adUnitId: String?): AdUnitInfo? {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: createInterstitialAdUnit: name - $name adUnitId - $adUnitId"
        )
        var adUnit: AdUnitInfo? = null
        if (AdUtils.isValidString(name) && (name == "INTERSTITIAL" || name == "RV_BACKFILL")) {
            val gamePlacement =
                if (name == "INTERSTITIAL") 1 else 3
            val adType = if (name == "INTERSTITIAL") "interstitial" else "w2e"
            if (AdUtils.isValidString(adUnitId)) {
                adUnit = AdUnitInfo(name, 1, gamePlacement, adUnitId!!, adType, 1)
            }
        }
        return adUnit
    }

    /**
     * Registers the reverse lookup that the platform callbacks use, since they identify ads by
     * adUnitId rather than by placement name.
     */
    private fun mapAdUnitIdToName(adUnitId: String, name: String) {
        maxController.maxPlatform.updateInterstitialAdUnitIdToNameMap(adUnitId, name)
    }

    /**
     * Only the first id in adUnitIds is used. Calling this again replaces the stored unit with a
     * fresh AdUnitInfo, so counters and flags on the previous object are not carried over.
     */
    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        if (!AdmonMediation.getInstance().getAdmonConfig().mediationInterstitialEnabled()) {
            return
        }
        var adUnitId = ""
        if (!adUnitIds.isEmpty()) {
            adUnitId = adUnitIds[0]
        }
        MediationHealth.checkAdUnitsComputed(placementName, adUnitId)
        Logger2.d("Mediation: Max:", "MaxInterstitials: updateAdUnit $adUnitId")
        val adUnit = createAdUnit(placementName, adUnitId)
        if (adUnit == null) {
            Logger2.w(
                "Mediation: Max:",
                "MaxInterstitial: Interstitial could not assign ad unit Id"
            )
            return
        }
        updateNameToAdUnitMap(adUnit.name, adUnit)
        mapAdUnitIdToName(adUnit.adUnitId, adUnit.name)
    }

    /**
     * An ad counts as available only when the stored unit is marked loaded and the platform also
     * reports it ready; either check alone returns false.
     */
    override fun isAvailable(placementName: String): Boolean {
        Logger2.d("Mediation: Max:", "MaxInterstitials: isAvailable: placement - $placementName")
        var isAvailable = false
        if (!initialized) {
            return false
        }
        if (AdmonMediation.getInstance().getFeatureController().reducedRewardedVideo
                .isFeatureEnabled() &&
            placementName == "RV_BACKFILL"
        ) return false
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in isAvailable"
            )
            return isAvailable
        }
        if (adUnit.loaded && maxController.maxPlatform
                .interstitialIsReady(adUnit)
        ) {
            isAvailable = true
        }
        return isAvailable
    }

    /**
     * Returns true only when the platform accepted the show call. Availability is rechecked
     * through isAvailable, which repeats the initialized and feature checks.
     */
    override fun show(placementName: String): Boolean {
        Logger2.d("Mediation: Max:", "MaxInterstitials: show: placement - $placementName")
        if (!initialized) {
            return false
        }
        if (AdmonMediation.getInstance().getFeatureController().reducedRewardedVideo
                .isFeatureEnabled() &&
            placementName == "RV_BACKFILL"
        ) return false
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in show"
            )
            return false
        }
        if (isAvailable(placementName)) {
            // Set before the show attempt; it is cleared in onAdHiddenProperties and
            // onAdDisplayFailedProperties, or here when the show call is rejected.
            placementPlaying = true
            if (maxController.maxPlatform.interstitialShow(adUnit)) {
                // The tracking payload has the form adUnitId@@@requestCount@gameViewRequestCount.
                // For example, id X with 3 requests and 1 game view request gives X@@@3@1.
                val diff = "" + adUnit.adUnitId +
                        "@@@" + adUnit.requestCount +
                        "@" + adUnit.gameViewRequestCount
                AdmonMediation.getInstance().getMediation().trackAdWithAdUnit(adUnit, "view_request", "", "", diff)
                return true
            }
            placementPlaying = false
            AdmonMediation.getInstance().getMediation().trackAdWithAdUnit(adUnit, "request_fail", "", "", "")
        } else {
            Logger2.e(
                "Mediation: Max:",
                "MaxInterstitial: ad is not ready to show $placementName"
            )
            AdmonMediation.getInstance().getMediation().trackAdWithAdUnit(
                adUnit,
                "view_error",
                "",
                "" + DeviceStats.instance.isOnline(),
                adUnit.adUnitId
            )
        }
        return false
    }

    /**
     * The platform closes interstitials by itself, so this always reports that nothing was hidden.
     */
    override fun hide(): Boolean {
        return false
    }

    /**
     * Returns true without a new request when a load is already running or the unit is already
     * loaded, so repeated calls from the callbacks do not stack requests.
     */
    override fun load(placementName: String): Boolean {
        Logger2.d("Mediation: Max:", "MaxInterstitials: load: placement - $placementName")
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in load $placementName"
            )
            return false
        }
        if (adUnit.loadInProgress) {
            Logger2.d(
                "Mediation: Max:",
                "MaxInterstitials: Interstitial load already in progress"
            )
            return true
        }
        if (adUnit.loaded) {
            Logger2.d("Mediation: Max:", "MaxInterstitials: Interstitial loaded already")
            return true
        }
        Logger2.d("Mediation: Max:", "MaxInterstitials: Calling to load interstitial")
        // The request count, in-progress flag and timestamp are updated before the platform call;
        // a rejected call clears the in-progress flag again.
        adUnit.incRequestCount()
        adUnit.loadInProgress = true
        adUnit.setRequestTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)
        // UID tokens are pushed to the networks right before the request so the load carries them.
        AdmonMediation.getInstance().getFeatureController().uidIntegration.setUidTokenToNetworks()
        val success = maxController.maxPlatform
            .interstitialLoad(adUnit, maxController.getMaxAmazon().isInterstitialEligible())
        if (success) {
            // The first field is retry when onAdLoadFailed has raised retryCount since the last
            // success, and fresh otherwise; the floor and ceiling CPM values follow.
            val diff =
                (if (adUnit.retryCount > 0) "retry" else "fresh") + "@" + adUnit.cpmCeil + "@" + adUnit.cpmFloor
            val side =
                adUnit.adUnitId + "@@@" + adUnit.requestCount
            AdmonMediation.getInstance().getMediation().trackAdWithAdUnit(
                adUnit,
                "request",
                adUnit.getAdTimeSinceView().toString(),
                diff,
                side
            )
            return true
        }
        adUnit.loadInProgress = false
        updateNameToAdUnitMap(adUnit.name, adUnit)
        return false
    }

    /**
     * Reloading happens through load from the Properties handlers and the retry timer, so this
     * override does nothing.
     */
    override fun reload(placementName: String) {}

    /**
     * Restores each placement's gamePlacement to 1 or 3 after setInterpretedAdType changed it. It
     * stops at the first placement that has no unit, so later placements keep their value.
     */
    fun resetInterpretedAdType() {
        for (placementName in placementNames) {
            val adUnit = getAdUnitForName(placementName)
            if (adUnit == null) {
                return
            }
            if (placementName == "INTERSTITIAL") {
                adUnit.gamePlacement = 1
            } else if (placementName == "RV_BACKFILL") {
                adUnit.gamePlacement = 3
            }
            updateNameToAdUnitMap(adUnit.name, adUnit)
        }
    }

    /**
     * Lets callers tag a loaded unit with another gamePlacement before it is shown; an unknown
     * name is ignored.
     */
    fun setInterpretedAdType(placementName: String, gamePlacement: Int) {
        val adUnit = getAdUnitForName(placementName) ?: return
        adUnit.gamePlacement = gamePlacement
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    /**
     * The in-progress flag and retry count are reset whether or not the platform reports the ad
     * ready. Revenue, network data and loaded are set only when it is ready, so a not-ready result
     * leaves the unit unloaded with no retry scheduled.
     */
    fun onAdLoaded(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxInterstitials: Interstitial loaded " + ad.adUnitId)
        // The cast throws ClassCastException if the platform map returns an AdUnitData that is not
        // an AdUnitInfo.
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as AdUnitInfo?
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in onAdLoaded"
            )
            return
        }
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: loaded placement name " + adUnit.name
        )
        adUnit.loadInProgress = false
        adUnit.resetRetryCount()
        if (maxController.maxPlatform.interstitialIsReady(adUnit)) {
            adUnit.revenue = ad.revenue
            adUnit.loadedNetwork = ad.networkName
            adUnit.networkPlacement = ad.networkPlacement
            adUnit.creativeId = ad.adReviewCreativeId ?: ""
            adUnit.loaded = true
            adUnit.setLoadTimeStamp()
        }
        updateNameToAdUnitMap(adUnit.name, adUnit)
        // The decision maker is always notified with INTERSTITIAL, even for RV_BACKFILL units. The
        // !! throws NullPointerException if no single mediation decision maker exists.
        AdmonMediation.getInstance().getMediation().getSingleMediationDecisionMaker()!!
            .onAdLoaded("INTERSTITIAL")
    }

    fun onAdClickedLogic(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: Interstitial clicked " + ad.placement
        )
        AdmonMediation.getInstance().getMediation().getSingleMediationDecisionMaker()!!
            .onAdClicked("INTERSTITIAL")
    }

    /**
     * Clicks change no ad unit state; only the Logic handler reports them.
     */
    fun onAdClickedProperties(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: Interstitial clicked property " + ad.placement
        )
    }

    fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String) {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: Interstitial view failed " + ad.placement
        )
        AdmonMediation.getInstance().getMediation().getSingleMediationDecisionMaker()!!
            .onAdDisplayFailed("INTERSTITIAL", error)
    }

    /**
     * The ad was consumed without being seen, so the unit is cleared and immediately reloaded
     * under the placement the event reported.
     */
    fun onAdDisplayFailedProperties(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: Interstitial view failed property " + ad.placement
        )
        placementPlaying = false
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as AdUnitInfo?
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in onAdDisplayedFailed"
            )
            return
        }
        adUnit.revenue = 0.0
        adUnit.loaded = false
        // The event's placement is preferred, with the stored unit name as the fallback; load then
        // returns false if the resolved name has no stored unit.
        var name = ad.placement
        if (!AdUtils.isValidString(name)) {
            name = adUnit.name
        }
        if (name == "INTERSTITIAL") {
            adUnit.gamePlacement = 1
        } else if (name == "RV_BACKFILL") {
            adUnit.gamePlacement = 3
        }
        updateNameToAdUnitMap(adUnit.name, adUnit)
        // The single-unit reset above is followed by a reset of both placements, so any
        // interpreted type on the other unit is cleared too.
        resetInterpretedAdType()
        load(name)
    }

    fun onAdDisplayedLogic(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: Interstitial view " + ad.placement
        )
        // Records in application data that an interstitial was viewed and when, and marks IT as
        // the screen shown after an app pause.
        AdmonMediation.getInstance().getApplicationData().setInterstitialView(true)
        AdmonMediation.getInstance().getApplicationData().setLastInterstitialShowTime()
        AdmonMediation.getInstance().getMediation().getSingleMediationDecisionMaker()!!
            .onAdDisplayed("INTERSTITIAL")
        AdmonMediation.getInstance().getMediation().getMediationData().setScreenAfterAppPause("IT")
    }

    fun onAdDisplayedProperties(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: Interstitial view property " + ad.placement
        )
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as AdUnitInfo?
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in onAdDisplayed"
            )
            return
        }
        // Loaded is cleared here at display time, so isAvailable returns false while the ad is on
        // screen; the reload waits for the hidden or display-failed event.
        adUnit.revenue = 0.0
        adUnit.incViewCount()
        adUnit.loaded = false
        adUnit.setViewTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    fun onAdHiddenLogic(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: Interstitial hidden " + ad.placement
        )
        AdmonMediation.getInstance().getApplicationData().setLastInterstitialCloseTime()
        AdmonMediation.getInstance().getMediation().getSingleMediationDecisionMaker()!!
            .onAdHidden("INTERSTITIAL")
    }

    /**
     * The second half of a finished show: it clears placementPlaying, restores the interpreted
     * type and requests the next ad.
     */
    fun onAdHiddenProperties(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: Interstitial hidden property " + ad.placement
        )
        placementPlaying = false
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as AdUnitInfo?
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in onAdHiddenProperties " + ad.placement
            )
            return
        }
        var name = ad.placement
        if (!AdUtils.isValidString(name)) {
            name = adUnit.name
        }
        if (name == "INTERSTITIAL") {
            adUnit.gamePlacement = 1
        } else if (name == "RV_BACKFILL") {
            adUnit.gamePlacement = 3
        }
        resetInterpretedAdType()
        load(name)
    }

    /**
     * bidInfo may be null and is then tracked as an empty suffix after the ad unit id.
     */
    fun onAdLoadFailed(adUnitId: String, error: String, bidInfo: String?) {
        Logger2.d("Mediation: Max:", "MaxInterstitials: Interstitial load failed $adUnitId")
        val adUnit = getAdUnitForAdUnitId(adUnitId) as AdUnitInfo?
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxInterstitial: adUnit not present for interstitial in onAdLoadFailed"
            )
            return
        }
        Logger2.d(
            "Mediation: Max:",
            "MaxInterstitials: load fail placement name " + adUnit.name
        )
        // The retry count is raised before the delay is computed, so the first failure already
        // waits two seconds rather than one.
        adUnit.incRetryCount()
        adUnit.loadInProgress = false
        adUnit.loaded = false
        updateNameToAdUnitMap(adUnit.name, adUnit)
        // Exponential backoff, capped at 64 seconds
        var delaySec = (1 shl Math.min(6, adUnit.retryCount)).toLong()
        // For example, retryCount 1 gives 1 shl 1 = 2 s = 2000 ms, and retryCount 3 gives 8000 ms;
        // from retryCount 6 on, every retry waits 64000 ms.
        delaySec = TimeUnit.SECONDS.toMillis(delaySec)
        // The task keeps the adUnit object captured at failure time, so the retry event reports
        // that object's retryCount. load then looks the unit up again by name, which may return a
        // newer unit. Scheduling errors go to logRetryError.
        TaskScheduler.scheduleTask({
            val diff = adUnit.adUnitId + "@" + if (bidInfo == null) "" else bidInfo
            AdmonMediation.getInstance().getMediation().trackAdWithAdUnit(
                adUnit,
                "retry",
                "" + adUnit.retryCount,
                "",
                diff
            )
            load(adUnit.name)
        }, delaySec) { e -> logRetryError(e) }
    }

    /**
     * A null adUnit is passed straight to the platform; what it does with null depends on the
     * platform map.
     */
    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitInfo?) {
        maxController.maxPlatform.updateInterstitialNameToAdUnitMap(name, adUnit)
    }

    /**
     * Returns the platform's own map instance, so changes made by callers affect the lookups used
     * here.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitInfo> {
        return maxController.maxPlatform.interstitialNameToAdUnitMap
    }

    /**
     * The result is typed AdUnitData, and every callback in this class casts it to AdUnitInfo.
     */
    fun getAdUnitForAdUnitId(adUnitId: String): AdUnitData? {
        return maxController.maxPlatform.getInterstitialAdUnitForAdUnitId(adUnitId)
    }

    fun getAdUnitForName(name: String): AdUnitInfo? {
        return maxController.maxPlatform.getInterstitialAdUnitForName(name)
    }

    fun getNameForAdUnitId(adUnitId: String): String? {
        return maxController.maxPlatform.getInterstitialNameForAdUnitId(adUnitId)
    }

    fun isPlacementPlaying(): Boolean {
        return placementPlaying
    }

    companion object {
        /**
         * Used only as the error callback of the retry scheduling in onAdLoadFailed.
         */
        private fun logRetryError(e: Exception) {
            Logger2.e("Mediation: Max:", "Could not schedule retrying load", e)
        }
    }
}
