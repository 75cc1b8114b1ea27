/*
 * Drives rewarded video placements on the Max platform owned by the controller. Per-placement
 * state (loaded, loadInProgress, retry count, revenue) lives in AdUnitRv objects kept in the
 * platform's name and ad-unit-id maps, and changes are written back through updateNameToAdUnitMap.
 * updateAdUnit registers ad unit ids, and initialize then creates an ad object for each placement
 * and starts its load; isAvailable and show refuse to work until initialize finishes. SDK
 * callbacks come in Logic and Properties pairs: Properties methods update unit state and start the
 * next load, and Logic methods notify the decision maker and tracking. Failed loads retry with
 * exponential backoff, and the reward decision at hide time depends on onUserRewardedLogic having
 * set grantApproved first.
 */
package app.mediation.max

import ads.mediation.MediationAdapter
import admon.mediation.AdmonMediation
import admon.mediation.max.MaxAdInfo
import admon.mediation.max.MaxMediationController
import admon.model.AdUnitData
import admon.model.AdUnitRv
import app.health.MediationHealth
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler
import kotlin.math.pow

/**
 * Adapter for the VIDEO_1 and VIDEO_2 placements. All ad unit storage is delegated to
 * maxController.maxPlatform, so this class holds only three flags of its own.
 */
class MaxRewardedVideos(private var maxController: MaxMediationController) : MediationAdapter {
    /**
     * Set only as the last step of initialize; until then isAvailable and show return false for
     * every placement.
     */
    private var initialized: Boolean = false
    /**
     * True from just before videoShow until the hidden or display-failed property callback runs,
     * or until videoShow returns false; exposed through isPlacementPlaying.
     */
    private var placementPlaying: Boolean = false
    /**
     * A single flag shared by both placements. onUserRewardedLogic sets it, and onAdHiddenLogic
     * reads it and always clears it.
     */
    private var grantApproved: Boolean = false

    // List of placement names
    private val placementNames = listOf("VIDEO_1", "VIDEO_2")

    /**
     * Error handler passed to TaskScheduler when a backoff retry is scheduled in onAdLoadFailed.
     */
    private fun logRetryError(e: Exception) {
        Logger2.e("Mediation: Max:", "Could not schedule retrying load", e)
    }

    /**
     * Keeps the reverse lookup so that callbacks carrying only an ad unit id can be resolved to a
     * placement name.
     */
    private fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        maxController.maxPlatform.updateVideoAdUnitIdToNameMap(adUnitId, name)
    }

    /**
     * A null unit is ignored. Otherwise the platform builds the SDK ad object, which initialize
     * and reload both do right before calling load.
     */
    private fun createAdObject(adUnit: AdUnitRv?) {
        Logger2.d(
            "Mediation: Max:",
            "MaxRewardedVideos: createRewardedVideoAdObj: adUnit - $adUnit"
        )
        if (adUnit == null) {
            return
        }

        maxController.maxPlatform.videoCreateAdObj(adUnit)
    }

    /**
     * Returns null for an invalid name, for any name other than the two supported placements, or
     * for an invalid id. The remaining AdUnitRv arguments are fixed constants passed as-is.
     */
    private fun createAdUnit(placementName: String, adUnitId: String?): AdUnitRv? {
        Logger2.d(
            "Mediation: Max:",
            "MaxRewardedVideos: createRewardedVideoAdUnit: name - $placementName adUnitId - $adUnitId"
        )
        if (!AdUtils.isValidString(placementName)) {
            return null
        }

        if ((placementName != "VIDEO_1") && (placementName != "VIDEO_2")) {
            return null
        }

        if (!AdUtils.isValidString(adUnitId)) {
            return null
        }

        return AdUnitRv(
            placementName,
            3,
            3,
            adUnitId!!,
            "w2e",
            1
        )
    }

    private fun getAdUnitForName(name: String): AdUnitRv? {
        return maxController.maxPlatform.getVideoAdUnitForName(name)
    }

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnitData? {
        return maxController.maxPlatform.getVideoAdUnitForAdUnitId(adUnitId)
    }

    fun getNameForAdUnitId(adUnitId: String): String? {
        return maxController.maxPlatform.getVideoNameForAdUnitId(adUnitId)
    }

    /**
     * Exposes the platform's own map rather than a copy built here; resetInterpretedAdType
     * iterates it directly.
     */
    val nameToAdUnitMap: HashMap<String, AdUnitRv>
        get() = maxController.maxPlatform.videoNameToAdUnitMap

    /**
     * Does nothing and reports false.
     */
    override fun hide(): Boolean {
        return false
    }

    override fun initialize() {
        // The health check gets the enabled flag before the early return, so a disabled
        // configuration is still reported.
        MediationHealth.checkIntegration(
            "REWARDED",
            AdmonMediation.getInstance().admonConfig.mediationRewardedVideoEnabled()
        )
        if (!AdmonMediation.getInstance().admonConfig.mediationRewardedVideoEnabled()) {
            return
        }
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: initialize")

        for (placementName in placementNames) {
            // When the reduced rewarded video feature is on, VIDEO_2 is skipped and only VIDEO_1
            // is set up; isAvailable and show apply the same rule.
            if (AdmonMediation.getInstance().featureController.reducedRewardedVideo?.isFeatureEnabled() == true) {
                if (placementName == "VIDEO_2") {
                    continue
                }
            }
            // Prefers the unit registered earlier by updateAdUnit. Otherwise it falls back to
            // creating one with no id; if that yields null, a failed init is tracked and the loop
            // moves on to the next placement.
            var adUnitRvObj = getAdUnitForName(placementName)
            if (adUnitRvObj == null) {
                Logger2.w(
                    "Mediation: Max:",
                    "MaxRewardedVideos: adUnit not created till initialize"
                )
                adUnitRvObj = createAdUnit(placementName, null)

                if (adUnitRvObj == null) {
                    Logger2.w(
                        "Mediation: Max:",
                        "MaxRewardedVideos: Rewarded video initialization skipped $placementName"
                    )
                    AdmonMediation.getInstance().mediation
                        .trackAd("w2e", "w2e_init", "", "fail", "", "")
                    continue
                }

                // Update the AdUnit maps
                updateNameToAdUnitMap(adUnitRvObj.name, adUnitRvObj)
                updateAdUnitIdToNameMap(adUnitRvObj.adUnitId, adUnitRvObj.name)
            }

            // load returns early if this unit is already loaded or loading, so calling initialize
            // again does not issue duplicate requests.
            createAdObject(adUnitRvObj)
            load(adUnitRvObj.name)
        }

        // Success is tracked and initialized is set after the loop even when every placement was
        // skipped.
        AdmonMediation.getInstance().mediation
            .trackAd("w2e", "w2e_init", "", "success", "", "")
        MediationHealth.checkInitialization("REWARDED")

        initialized = true
    }

    /**
     * Requires initialization, passes the reduced-feature rule, and then needs both the loaded
     * flag and the platform's readiness check. The loaded flag is cleared on display, display
     * failure and reload.
     */
    override fun isAvailable(placementName: String): Boolean {
        Logger2.d(
            "Mediation: Max:",
            "MaxRewardedVideos: isAvailable: placement - $placementName"
        )
        if (!initialized) {
            return false
        }
        if (AdmonMediation.getInstance().featureController.reducedRewardedVideo?.isFeatureEnabled() == true) {
            if (placementName == "VIDEO_2") {
                return false
            }
        }

        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in isAvailable"
            )
            return false
        }

        return adUnit.loaded && maxController.maxPlatform.videoIsReady(adUnit)
    }

    fun isPlacementPlaying(): Boolean {
        return placementPlaying
    }

    /**
     * Returns true both when a request is issued and when none is needed (already loading or
     * loaded). Returns false for an unknown placement or when the platform rejects the request.
     */
    override fun load(placementName: String): Boolean {
        Logger2.d(
            "Mediation: Max:",
            "MaxRewardedVideos: load: placement - $placementName"
        )
        var adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in load $placementName"
            )
            return false
        }

        if (adUnit.loadInProgress) {
            Logger2.d(
                "Mediation: Max:",
                "MaxRewardedVideos: Rewarded Video load already in progress"
            )
            return true
        }

        if (adUnit.loaded) {
            Logger2.d(
                "Mediation: Max:",
                "MaxRewardedVideos: Rewarded Video loaded already"
            )
            return true
        }

        Logger2.d(
            "Mediation: Max:",
            "MaxRewardedVideos: Calling to load rewarded video"
        )

        // Bookkeeping happens before the platform call. loadInProgress stays true until onAdLoaded
        // or onAdLoadFailed clears it, and it makes repeated load and reload calls return early in
        // the meantime.
        adUnit.incRequestCount()
        adUnit.loadInProgress = true
        adUnit.setRequestTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)
        // UID tokens are pushed to the networks before each request, and the Amazon eligibility
        // flag is passed along with the load.
        AdmonMediation.getInstance().featureController.uidIntegration.setUidTokenToNetworks()
        val res = maxController.maxPlatform.videoLoad(adUnit, maxController.getMaxAmazon().isRewardedVideoEligible())

        // On an immediate rejection the in-progress flag is cleared so a later load can try again.
        // No backoff retry is scheduled on this path; only onAdLoadFailed schedules one.
        if (!res) {
            adUnit.loadInProgress = false
            updateNameToAdUnitMap(adUnit.name, adUnit)
            return false // Request itself failed
        }

        // Load call was successful, track the request
        val loadType = if (adUnit.retryCount > 0) "retry" else "fresh"
        val loadTypeIndex = loadType + "@" + adUnit.cpmCeil + "@" + adUnit.cpmFloor
        val extraInfo = adUnit.adUnitId + "@@@" + adUnit.requestCount
        AdmonMediation.getInstance().mediation.trackAdWithAdUnit(
            adUnit, "request", adUnit.adTimeSinceView.toString(), loadTypeIndex, extraInfo
        )

        return true // Load call was successful
    }

    /**
     * Logic methods handle notifications and tracking, while the matching Properties methods
     * mutate unit state. The !! throws if no decision maker is set.
     */
    fun onAdClickedLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video clicked " + ad.placement)
        AdmonMediation.getInstance().mediation.getSingleMediationDecisionMaker()!!
            .onAdClicked("REWARDED")
    }

    fun onAdClickedProperties(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video clicked property " + ad.placement)
    }

    fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video view failed " + ad.placement)
        AdmonMediation.getInstance().mediation.getSingleMediationDecisionMaker()!!
            .onAdDisplayFailed("REWARDED", error)
    }

    /**
     * Clears the playing flag, zeroes revenue, marks the unit unloaded, resets gamePlacement on
     * all units, and then starts a new load for the placement.
     */
    fun onAdDisplayFailedProperties(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video view failed property " + ad.placement)
        placementPlaying = false

        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as AdUnitRv?
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in onAdDisplayedFailed"
            )
            return
        }
        adUnit.revenue = 0.0
        adUnit.loaded = false
        updateNameToAdUnitMap(adUnit.name, adUnit)

        resetInterpretedAdType()

        // The SDK's placement may be invalid. In that case the unit's own name is used so that
        // load can find it in the name map.
        var placementName = ad.placement
        if (!AdUtils.isValidString(placementName)) {
            placementName = adUnit.name
        }
        load(placementName)
    }

    /**
     * Reports the view to application data, the decision maker, the optional feature listener and
     * the mediation data. Unit state changes are left to onAdDisplayedProperties.
     */
    fun onAdDisplayedLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video view " + ad.adUnitId)

        // With RV caching and reload switch on, showing another placement reloads VIDEO_1
        if (AdmonMediation.getInstance().featureController.rvCaching.isFeatureEnabled &&
            AdmonMediation.getInstance().featureController.rvCaching.getRvReloadSwitch() &&
            ad.placement != "VIDEO_1"
        ) {
            // reload destroys and recreates VIDEO_1's ad object and loads it again, unless VIDEO_1
            // already has a load in progress.
            reload("VIDEO_1")
        }

        AdmonMediation.getInstance().applicationData.setRewardedVideoView(true)
        AdmonMediation.getInstance().mediation.getSingleMediationDecisionMaker()!!
            .onAdDisplayed("REWARDED")
        // Called only when a feature listener is registered.
        AdmonMediation.getInstance().featureListeners?.let {
            it.ralbeNorData(AdmonMediation.getInstance().featureController.grantApprovedData.toString())
        }
        AdmonMediation.getInstance().mediation.getMediationData()
            .setScreenAfterAppPause("RV")
    }

    /**
     * Counts the view and stamps its time. This view timestamp is what onAdHiddenLogic measures
     * against. Clearing loaded makes isAvailable false until the next successful load.
     */
    fun onAdDisplayedProperties(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video view property " + ad.adUnitId)
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as AdUnitRv?
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in onAdDisplayed"
            )
            return
        }
        Logger2.d(
            "Mediation: Max:",
            "MaxRewardedVideos: view placement name " + adUnit.name
        )

        adUnit.revenue = 0.0
        adUnit.incViewCount()
        adUnit.loaded = false
        adUnit.setViewTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    fun onAdHiddenLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: Rewarded Video hidden " + ad.placement)

        // This lookup goes through the controller rather than the platform's video map, and it is
        // the same lookup onUserRewardedLogic uses.
        val adUnit = maxController.getAdUnitForAdUnitId(ad.adUnitId)
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in onAdHidden"
            )
            return
        }
        val timeDiff = AdUtils.getCurrentTimestamp() - adUnit.adTimeSinceView
        // Examples: grant approved, timeDiff 3 and mediationAdType 0 give no reward. No grant with
        // timeDiff 16 gives a reward. A grant with mediationAdType 1 gives a reward even at
        // timeDiff 0.
        var isRewarded = false

        // Rewarded if the grant was approved and at least 5s passed since the view,
        // or more than 15s passed, or the grant was approved for mediation ad type 1
        if ((grantApproved && (timeDiff >= 5)) || (timeDiff > 15) ||
            grantApproved && (adUnit.mediationAdType == 1)
        ) {
            isRewarded = true
            val extraInfo: String = adUnit.adUnitId + "@" + ad.placement +
                    "@" + (ad.waterfallName ?: "") + "@" +
                    adUnit.retryCount + "@" + adUnit.gameViewRequestCount
            AdmonMediation.getInstance().mediation.trackAdWithAdUnit(
                adUnit, "grant", "", ad.networkName, extraInfo
            )
            // Clearing the flag both here and on the next line ensures an approval never carries
            // over to the next ad shown on either placement.
            grantApproved = false
        }
        grantApproved = false

        // Track ad unit - track ad completed
        val extraInfo: String = adUnit.adUnitId + "@" + ad.placement +
                "@" + (ad.waterfallName ?: "") + "@" +
                adUnit.requestCount + "@" + adUnit.gameViewRequestCount
        // video_completed is tracked on every hide, rewarded or not. Its extraInfo carries
        // requestCount where the grant event carries retryCount.
        AdmonMediation.getInstance().mediation.trackAdWithAdUnit(
            adUnit, "video_completed", "", ad.networkName, extraInfo
        )

        AdmonMediation.getInstance().applicationData.setLastRewardedVideoCloseTime()
        // The decision maker gets the reward outcome computed above.
        AdmonMediation.getInstance().mediation.getSingleMediationDecisionMaker()!!
            .onAdHidden("REWARDED", isRewarded)
    }

    /**
     * The counterpart to onAdHiddenLogic. It clears the playing flag, resets gamePlacement on all
     * units, and loads the next ad for the same placement.
     */
    fun onAdHiddenProperties(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxRewardedVideos: Rewarded Video hidden property " + ad.placement
        )

        placementPlaying = false

        resetInterpretedAdType()

        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as AdUnitRv?
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in onAdHiddenProperties " + ad.placement
            )
            return
        }
        var placementName = ad.placement
        if (!AdUtils.isValidString(placementName)) {
            placementName = adUnit.name
        }
        load(placementName)
    }

    fun onAdLoadFailed(adUnitId: String, error: String, adNetwork: String?) {
        Logger2.d(
            "Mediation: Max:",
            "MaxRewardedVideos: Rewarded Video load failed $adUnitId"
        )
        // An id with no registered unit is logged and ignored, so no retry is scheduled for it.
        val adUnit = getAdUnitForAdUnitId(adUnitId) as AdUnitRv?
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in onAdLoadFailed"
            )
            return
        }
        Logger2.d(
            "Mediation: Max:",
            "MaxRewardedVideos: load fail placement name " + adUnit.name
        )

        // The retry count is increased before the delay is computed, so the first failure already
        // waits two seconds rather than one.
        adUnit.incRetryCount()
        adUnit.loadInProgress = false
        adUnit.loaded = false

        updateNameToAdUnitMap(adUnit.name, adUnit)
        // Exponential backoff, capped at 2^6 seconds
        val retryDelay: Double = 2.0.pow(Math.min(6.0, adUnit.retryCount.toDouble()))
        val delayMillis: Long = (1000 * retryDelay).toLong()
        // The task tracks the retry and then calls load by name, which fetches the unit from the
        // map again and returns early if another load has already started.
        TaskScheduler.scheduleTask(
            {
                val extraInfo = adUnit.adUnitId + "@" + adNetwork
                AdmonMediation.getInstance().mediation.trackAdWithAdUnit(
                    adUnit, "retry", "" + adUnit.retryCount, "", extraInfo
                )
                load(adUnit.name)
            }, delayMillis, { e: Exception -> logRetryError(e) }
        )
    }

    /**
     * Always clears loadInProgress and the retry count. The unit is marked loaded, with its
     * network, revenue and creative details, only if the platform also reports it ready; the
     * decision maker is notified either way.
     */
    fun onAdLoaded(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxRewardedVideos: Rewarded Video loaded " + ad.adUnitId
        )
        var adUnit = getAdUnitForAdUnitId(ad.adUnitId) as AdUnitRv?
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in onAdLoaded"
            )
            return
        }
        Logger2.d(
            "Mediation: Max:",
            "MaxRewardedVideos: loaded placement name " + adUnit.name
        )

        adUnit.loadInProgress = false
        adUnit.resetRetryCount()
        if (maxController.maxPlatform.videoIsReady(adUnit)) {
            adUnit.revenue = ad.revenue
            adUnit.loadedNetwork = ad.networkName
            adUnit.networkPlacement = ad.networkPlacement
            // A null review creative id is stored as an empty string.
            adUnit.creativeId = ad.adReviewCreativeId ?: ""
            adUnit.loaded = true
            adUnit.setLoadTimeStamp()
        }
        updateNameToAdUnitMap(adUnit.name, adUnit)
        AdmonMediation.getInstance().mediation.getSingleMediationDecisionMaker()!!
            .onAdLoaded("REWARDED")
    }

    /**
     * Only tracks grant_approved and sets the flag. The actual reward decision is made later in
     * onAdHiddenLogic.
     */
    fun onUserRewardedLogic(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxRewardedVideos: Rewarded Video rewarded " + ad.placement
        )
        val adUnit = maxController.getAdUnitForAdUnitId(ad.adUnitId)
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxController: adUnit not present  in onUserRewarded. AdUnitId - " + ad.adUnitId
            )
            return
        }
        Logger2.d("Mediation: Max:", "MaxController: Ad video rewarded - " + adUnit.name)
        // track this ad unit as grant approved
        val extraInfo = adUnit.adUnitId + "@" + ad.placement +
                "@" + (ad.waterfallName ?: "") + "@" +
                adUnit.retryCount + "@" + adUnit.gameViewRequestCount
        AdmonMediation.getInstance().mediation.trackAdWithAdUnit(
            adUnit, "grant_approved", "", ad.networkName, extraInfo
        )
        grantApproved = true
    }

    fun onUserRewardedProperties(ad: MaxAdInfo) {
        Logger2.d(
            "Mediation: Max:",
            "MaxRewardedVideos: Rewarded Video rewarded property " + ad.placement
        )
    }

    /**
     * Returns early while a load is in flight. Otherwise it destroys the current ad object before
     * creating a new one, and it clears loaded so the final load call does not return early.
     */
    override fun reload(placementName: String) {
        Logger2.d("Mediation: Max:", "MaxRewardedVideos: reload - $placementName")
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in reload"
            )
            return
        }
        if (adUnit.loadInProgress) return
        // Destroy the already existing instance
        maxController.maxPlatform.videoDestroy(adUnit)
        adUnit.revenue = 0.0
        adUnit.loaded = false
        updateNameToAdUnitMap(adUnit.name, adUnit)
        // Create new instance
        createAdObject(adUnit)
        // Load a new ad
        load(placementName)
    }

    /**
     * Sets gamePlacement back to 3 on every stored unit and writes each one back. Entries with
     * null values are skipped.
     */
    fun resetInterpretedAdType() {
        val nameToAdUnitMap = nameToAdUnitMap
        for ((_, adUnit) in nameToAdUnitMap) {
            if (adUnit == null) {
                continue
            }
            adUnit.gamePlacement = 3
            updateNameToAdUnitMap(adUnit.name, adUnit)
        }
    }

    /**
     * Unknown placements are ignored without logging.
     */
    fun setInterpretedAdType(placementName: String, gamePlacement: Int) {
        val adUnitRvObj = getAdUnitForName(placementName) ?: return
        // Set the interpreted ad type
        adUnitRvObj.gamePlacement = gamePlacement
        updateNameToAdUnitMap(adUnitRvObj.name, adUnitRvObj)
    }

    /**
     * Returns true only when the platform accepts the show call. Tracking, not the return value,
     * records whether the show was requested or failed.
     */
    override fun show(placementName: String): Boolean {
        Logger2.d(
            "Mediation: Max:",
            "MaxRewardedVideos: show: placement - $placementName"
        )
        if (!initialized) {
            return false
        }
        if (AdmonMediation.getInstance().featureController.reducedRewardedVideo?.isFeatureEnabled() == true) {
            if (placementName == "VIDEO_2") {
                return false
            }
        }
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e(
                "Mediation: Max:",
                "MaxRewardedVideos: adUnit not present for rewarded video in load $placementName"
            )
            return false
        }
        // isAvailable repeats the initialization and reduced-feature checks, and it adds the
        // loaded and readiness checks.
        if (isAvailable(placementName)) {
            // Set before calling videoShow. It is cleared again by the hidden and display-failed
            // property callbacks, or below when videoShow fails.
            placementPlaying = true
            // videoShow returning true means the show was requested; the display outcome arrives
            // later through onAdDisplayed or onAdDisplayFailed callbacks.
            val res = maxController.maxPlatform.videoShow(adUnit)
            if (res) {
                val extraInfo: String =
                    adUnit.adUnitId + "@@@" + adUnit.requestCount + "@" + adUnit.gameViewRequestCount
                AdmonMediation.getInstance().mediation.trackAdWithAdUnit(
                    adUnit, "view_request", "", "", extraInfo
                )
                return true // Show was called successfully
            } else {
                placementPlaying = false
                // Track ad unit - request fail
                AdmonMediation.getInstance().mediation.trackAdWithAdUnit(
                    adUnit, "request_fail", "", "", ""
                )
                return false // Show was not called successfully
            }
        } else {
            Logger2.e(
                "Mediation: Max:",
                "MaxRewardedVideos: ad is not ready to show $placementName"
            )
            return false
        }
    }

    /**
     * Does nothing while rewarded video is disabled. Otherwise it builds a fresh AdUnitRv from the
     * selected id and registers it in both maps.
     */
    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        if (!AdmonMediation.getInstance().admonConfig.mediationRewardedVideoEnabled()) {
            return
        }
        var adUnitName = ""
        // VIDEO_1 takes the first id and VIDEO_2 the second. For example, ["a","b"] gives "a" and
        // "b". With ["a"], VIDEO_2's name stays empty and is left to createAdUnit's validity
        // check, as is any other placement name.
        if (placementName == "VIDEO_1" && adUnitIds.isNotEmpty()) {
            adUnitName = adUnitIds[0]
        } else if (placementName == "VIDEO_2" && adUnitIds.size >= 2) {
            adUnitName = adUnitIds[1]
        }

        // The health check sees the selected id before createAdUnit validates it.
        MediationHealth.checkAdUnitsComputed(placementName, adUnitName)

        Logger2.d("Mediation: Max:", "MaxRewardedVideos: updateAdUnit $adUnitName")
        val adUnit = createAdUnit(placementName, adUnitName)
        if (adUnit == null) {
            Logger2.w(
                "Mediation: Max:",
                "MaxRewardedVideos: Rewarded video could not assign ad unit Id"
            )
            return
        }
        // Update the AdUnit maps
        updateNameToAdUnitMap(adUnit.name, adUnit)
        updateAdUnitIdToNameMap(adUnit.adUnitId, adUnit.name)
    }

    /**
     * Accepts a null unit and forwards it to the platform unchanged. Methods throughout this class
     * call it after changing a unit.
     */
    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitRv?) {
        maxController.maxPlatform.updateVideoNameToAdUnitMap(name, adUnit)
    }
}
