package admon.mediation

import admon.mediation.AdmonMediation as AdmonSdk
import ad.game.config.AdNetworkConfig
import ad.game.config.PlacementIdConfig
import admon.model.AdUnitData
import ads.decision.DecisionMaker
import app.historical.HistoricalClient3
import app.net2.AdUtils
import app.net2.DeviceStats
import app.net2.Logger2
import app.net2.TaskScheduler
import bidmachine.BidMachineNetwork
import bidmachine.InMobiNetwork
import `in`.mellavo.admon.util.tracking.TrackingManager

/**
 * MultiMed Ad Tracking
 */
class BelvaVoTracker {
    /**
     * Every public method that reads decisionMaker or historicalClient checks this flag first,
     * because reading a lateinit field before initialize throws
     * UninitializedPropertyAccessException.
     */
    private var initialized = false

    lateinit var decisionMaker: DecisionMaker
    lateinit var historicalClient: HistoricalClient3

    fun initialize(historic: HistoricalClient3) {
        // The !! throws when belvaVoDecisionMaker is null. The flag is then never set, and
        // every guarded method keeps returning early.
        this.decisionMaker = AdmonSdk.instance.mediation.belvaVoDecisionMaker!!
        this.historicalClient = historic
        initialized = true
    }

    /**
     * Tracks a request for an ad, including details about the ad, such as the ad unit, network, and its
     * multiplier floor, and its ceil multiplier.
     *
     * @param adUnit The ad object.
     * @param requestReason A string indicating the reason for the request.
     * @param dalvaVelNetworkName Name of post bid network.
     * @param dalvaVelFloorCpm Floor sent instead of the ad unit's floor when not empty.
     */
    @JvmOverloads
    fun requestTracking(
        adUnit: AdUnitData?,
        requestReason: String,
        dalvaVelNetworkName: String = "",
        dalvaVelFloorCpm: String = ""
    ) {
        try {
            if (!initialized || adUnit == null) {
                Logger2.d(TAG, "notInitialized/null: requestTracking:")
                return
            }
            Logger2.d(TAG, "requestTracking: sending..")

            val cpmFloor1 = dalvaVelFloorCpm

            // Placement 2 uses the game builder. All other placements write one "@" field per
            // entry of AdNetworkConfig.placementArray, so the field count of trackS and trackP
            // follows that array.
            val (trackS, trackP) = if (adUnit.gamePlacement == 2) {
                this@BelvaVoTracker.buildGameRequestData(adUnit)
            } else {
                this@BelvaVoTracker.buildNonGameLoadData(adUnit)
            }

            // A non-empty post-bid floor replaces the ad unit's own cpmFloor; an empty string
            // means no override. cpmFloor1 holds the same value as dalvaVelFloorCpm.
            val floor = if (dalvaVelFloorCpm.isEmpty()) adUnit.cpmFloor else cpmFloor1
            val trackAdTypeStr = adUnit.trackAdType
            val trackF =
                "${adUnit.adUnitRequestId}@${adUnit.adTypeRequestId}@${AdmonSdk.instance.applicationData.sessionNumOfTheDay}@${adUnit.retryCountAtRequest}"
            // Nine "@"-separated fields. With no post-bid network name the last field is empty, so
            // the string ends in "@".
            val trackA = "${requestReason}@${adUnit.multiplierType}@${adUnit.floorType}@${
                adUnit.cpmFloorMultiplier
            }@${floor}@${adUnit.ceilType}@${
                adUnit.cpmCeilMultiplier
            }@${
                adUnit.cpmCeil
            }@${dalvaVelNetworkName}"

            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon_${
                    AdUtils.getMediationSourceName(adUnit.mediationSource).lowercase()
                }",
                trackAdTypeStr,
                "request",
                trackS,
                trackF,
                trackA,
                trackP
            )
            Logger2.d(TAG, "requestTracking: sent success")
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Logs the loading failure of an ad, including details about the failure such as the unit name,
     * network, and failure reason.
     *
     * @param adUnit The ad object.
     * @param error The reason for the failure.
     * @param dalvaVelNetworkName The post bid network name.
     */
    @JvmOverloads
    fun loadFail(
        adUnit: AdUnitData?,
        error: String,
        dalvaVelNetworkName: String = ""
    ) {
        try {
            if (!initialized || adUnit == null) {
                Logger2.d(TAG, "notInitialized/null: loadFail:")
                return
            }
            Logger2.d(TAG, "loadFail: sending..")

            val trackS = (
                    "${adUnit.adTimeSinceRequest}@" + adUnit.adTimeSinceRetry
                            + "@" + adUnit.adTimeSinceLoad + "@" + adUnit.adUnitRequestId
                            + "@" + adUnit.adTypeRequestId
                            + "@" + AdmonSdk.instance.applicationData.sessionNumOfTheDay
                            + "@" + adUnit.retryCountAtRequest)


            val trackAdTypeStr = adUnit.trackAdType

            // Each error text is cut to its first 50 characters; take returns the whole string
            // when it is shorter.
            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon_${
                    AdUtils.getMediationSourceName(adUnit.mediationSource).lowercase()
                }",
                trackAdTypeStr,
                "load_fail",
                "",
                trackS,
                "${error.take(50)}@${dalvaVelNetworkName}",
                "${adUnit.adUnitId}.${adUnit.name}"
            )
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Logs the load event of an ad, including the ranks of the ad unit, the loaded network and its cpm.
     *
     * @param adUnit The ad object.
     */
    fun loadTracking(adUnit: AdUnitData?) {
        try {
            if (!initialized || adUnit == null) {
                Logger2.d(TAG, "notInitialized/null: loadTracking:")
                return
            }
            Logger2.d(TAG, "loadTracking: sending..")

            // Same split as in requestTracking, but the non-game builder here writes ranks instead
            // of counts.
            val (trackS, trackP) = if (adUnit.gamePlacement == 2) {
                this@BelvaVoTracker.buildGameLoadData(adUnit)
            } else {
                this@BelvaVoTracker.buildNonGameRankData(adUnit)
            }

            val trackAdTypeStr = adUnit.trackAdType
            val trackF =
                "${adUnit.adTimeSinceRequest}@${adUnit.adTimeSinceRetry}@${adUnit.adTimeSinceLoad}@${adUnit.adUnitRequestId}@${adUnit.adTypeRequestId}@${AdmonSdk.instance.applicationData.sessionNumOfTheDay}@${adUnit.retryCountAtRequest}"
            // cpm goes through toNonScientificString so large or small values are not written in
            // exponent form.
            val trackA = "${adUnit.loadedNetwork}@${AdUtils.toNonScientificString(adUnit.cpm)}"

            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon_${
                    AdUtils.getMediationSourceName(adUnit.mediationSource).lowercase()
                }",
                trackAdTypeStr,
                "load",
                trackS,
                trackF,
                trackA,
                trackP
            )
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Logs the destruction of an ad, including details about the cause, such as the unit name,
     * network, and destruction reason.
     *
     * @param adUnit The ad object.
     * @param featureName The feature that destroyed the ad.
     * @param destroyReason The reason for the destruction.
     * @param placementId The placement used to rank the ad unit.
     */
    fun destroyTracking(
        adUnit: AdUnitData?,
        featureName: String,
        destroyReason: String,
        placementId: Int
    ) {
        // The whole body runs inside the task handed to TaskScheduler.launchDefault. The
        // initialized check, the ad unit's fields, the impression count and the rank are read when
        // the task runs, not when destroyTracking is called. Exceptions are caught inside the task
        // and never reach the caller.
        TaskScheduler.launchDefault({
            try {
                if (!initialized || adUnit == null) {
                    Logger2.d(TAG, "notInitialized/null: destroyTracking")
                    return@launchDefault
                }
                Logger2.d(TAG, "destroyTracking: sending..")
                val trackP = adUnit.trackAdType
                val networkName = AdUtils.getMediationSourceName(adUnit.mediationSource).lowercase()
                // Counts impressions for the ad unit's gamePlacement since its loadTimeStamp.
                val impressions =
                    historicalClient.getImpsSinceTimeStampForAdType(
                        adUnit.gamePlacement,
                        adUnit.loadTimeStamp
                    )


                // The rank is looked up for the placementId argument, which can differ from
                // adUnit.gamePlacement.
                val trackS = (featureName + "@" + destroyReason
                        + "@" + impressions + "@"
                        + decisionMaker.getAdUnitRankForPlacement(placementId, adUnit.name))

                val trackF =
                    "${adUnit.adTimeSinceRequest}@" + adUnit.adTimeSinceRetry + "@" + adUnit.adTimeSinceLoad + "@" +
                            (adUnit.adUnitRequestId) + "@" + adUnit.adTypeRequestId + "@" + AdmonSdk.instance.applicationData.sessionNumOfTheDay + "@" + adUnit.retryCountAtRequest


                val trackA = (adUnit.loadedNetwork
                        + "@" + AdUtils.toNonScientificString(adUnit.cpm))

                // Game placement 2 gets a single summary; every other placement gets one field per
                // entry of AdNetworkConfig.placementArray.
                val trackZ = buildPlacementSummary(adUnit)

                sendTrackingEvent(
                    "ad_tracking_admon_${networkName}",
                    trackP,
                    "destroy",
                    trackS,
                    trackF,
                    trackA,
                    trackZ
                )
            } catch (e: Exception) {
                Logger2.e("BelvaVo:", "Exception occurred", e)
            }
        })
    }

    /**
     * Tracks view request for an ad, including the loaded ad units of its placement and their cpm.
     *
     * @param adUnit The ad object.
     */
    fun viewRequest(adUnit: AdUnitData?) {
        try {
            if (!initialized || adUnit == null) {
                Logger2.d(TAG, "notInitialized/null: viewRequest:")
                return
            }
            Logger2.d(TAG, "viewRequest: sending..")
            val trackS1P = AdUtils.getNameForGamePlacement(adUnit.gamePlacement)
            val trackS1A = AdUtils.getMediationSourceName(adUnit.mediationSource).lowercase()
            val trackS1F = AdmonSdk.instance.applicationData.screen
            // One snapshot of loaded units feeds both events below, so view_request and
            // view_caching_cpm describe the same set.
            val adCpmArray = decisionMaker.getSortedCpmArray(adUnit.gamePlacement, true)
            val validAds = this@BelvaVoTracker.filterLoadedAdUnits(adCpmArray)


            // With no loaded units loadedAdsInfo is "@", whereas gameViewRequest sends "0@" in the
            // same case.
            val (viewRequestAdInfo, loadedAdsInfo, viewRequestAdUnitInfo) = buildViewRequestData(adUnit, validAds)


            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon_${trackS1A}",
                trackS1P,
                "view_request",
                trackS1F,
                viewRequestAdInfo,
                loadedAdsInfo,
                viewRequestAdUnitInfo,
            )

            // Sent after view_request, with the same screen and placement values.
            val (cachingMetaInfo, cachedAdsInfo, cachingAdUnitInfo) = buildCachingCpmData(adUnit, validAds)
            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon_${trackS1A}",
                trackS1P,
                "view_caching_cpm",
                trackS1F,
                cachingMetaInfo,
                cachedAdsInfo,
                cachingAdUnitInfo
            )

        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Builds the caching meta info, cached ads and ad unit strings for caching CPM tracking.
     * @param adUnit the AdUnitData containing ad information
     * @param adCpmArray the array of ad CPM data strings
     */
    private fun buildCachingCpmData(
        adUnit: AdUnitData,
        adCpmArray: List<String>
    ): Triple<String, String, String> {
        // caching meta info
        val cachingMetaInfo = "${adUnit.adUnitRequestId}@" +
                adUnit.adTypeRequestId + "@" +
                AdmonSdk.instance.applicationData.sessionNumOfTheDay + "@" +
                adUnit.retryCountAtRequest + "@" +
                historicalClient.getGameRequestCountForPlacement(adUnit.gamePlacement)

        // caching details
        val cachedAdsBuffer = ArrayList<String>()
        // Entries that do not split into exactly two parts are skipped.
        for (adCpmData in adCpmArray) {
            val adCpmStruct = adCpmData.split(":")
            if (adCpmStruct.size != 2) continue

            val adUnitForCachedAd =
                decisionMaker.getAdUnitForAdUnitName(adCpmStruct[0])
            // A name the decision maker no longer resolves is dropped, so cachedAdsInfo can hold
            // fewer entries than adCpmArray.
            val cachedAdDetails = adUnitForCachedAd?.let {
                "${it.name}:${AdUtils.toNonScientificString(it.cpm)}"
            }
            if (cachedAdDetails != null) {
                cachedAdsBuffer.add(cachedAdDetails)
            }
        }
        // Example: "a:2.0#b:1.5". With no entries the result is an empty string.
        val cachedAdsInfo = cachedAdsBuffer.joinToString("#")

        // current ad unit, top cached ad and current cpm
        val cachingAdUnitInfo = "${adUnit.adUnitId}@${adUnit.networkPlacement}@" +
                (if (adCpmArray.isNotEmpty()) adCpmArray[0] else "") +
                "@${adUnit.name}@${AdUtils.toNonScientificString(adUnit.cpm)}"

        return Triple(cachingMetaInfo, cachedAdsInfo, cachingAdUnitInfo)
    }

    /**
     * Builds the ad info, loaded ads and ad unit strings for view request tracking.
     * @param adTrackingData the AdUnitData containing ad information
     * @param validAds the list of valid ad CPM data strings
     */
    private fun buildViewRequestData(
        adTrackingData: AdUnitData,
        validAds: List<String>
    ): Triple<String, String, String> {
        // current ad info
        val viewRequestAdInfo = "${adTrackingData.adTimeSinceLoad}@" +
                "${adTrackingData.adTimeSinceView}@" +
                "${adTrackingData.adUnitRequestId}@" +
                "${adTrackingData.adTypeRequestId}@" +
                "${AdmonSdk.instance.applicationData.sessionNumOfTheDay}@" +
                "${adTrackingData.retryCountAtRequest}@" +
                historicalClient.getGameRequestCountForPlacement(adTrackingData.gamePlacement)

        // loaded ads count and list
        val loadedAdsInfo = if (validAds.isNotEmpty()) "${validAds.size}@${validAds.joinToString("#")}" else "@"

        // current ad info
        val viewRequestAdUnitInfo = "${adTrackingData.adUnitId}@${if (validAds.isNotEmpty()) validAds[0] else ""}"

        return Triple(viewRequestAdInfo, loadedAdsInfo, viewRequestAdUnitInfo)
    }

    /**
     * Builds the cpm string for view tracking.
     * @param ad the AdUnitData containing ad information
     * @param validAds the list of valid ad CPM data strings
     * @param baseCpm the base CPM value
     */
    private fun buildViewCpmData(
        ad: AdUnitData,
        validAds: List<String>,
        baseCpm: Double,
    ): String {
        // top cpm unit
        val topEntry = if (validAds.isNotEmpty()) validAds[0] else ""

        // highest cpm source
        val topAdCpm = if (validAds.isNotEmpty()) {
            // The name is the part before the first ":" of the top entry. Its cpm is the ad unit's
            // current value, written with the plain Double string form rather than
            // toNonScientificString.
            val topAdName = validAds[0].split(":")[0]
            val topAd = decisionMaker.getAdUnitForAdUnitName(topAdName)
            topAd?.let { "$topAdName:${it.cpm}" } ?: ""
        } else ""

        // multiplied cpm
        val multiplier = decisionMaker.getCpmComparisonMultiplier(ad)
        // Example: baseCpm 2.0 with a multiplier of 1.5 gives 3.0.
        val multipliedCpm = AdUtils.toNonScientificString(baseCpm * multiplier)

        // The format is loadedNetwork@baseCpm@name:multiplied@topName:topCpm@topEntry. Its colons
        // become "~" on send.
        return "${ad.loadedNetwork}@${AdUtils.toNonScientificString(baseCpm)}@${ad.name}:${multipliedCpm}@$topAdCpm@$topEntry"
    }


    /**
     * Logs the view failure of an ad, including details about the failure such as the unit name,
     * network, and failure reason.
     *
     * @param adUnit        The ad data.
     * @param errorMessage The reason for the failure.
     */
    fun viewFailTracking(adUnit: AdUnitData?, errorMessage: String) {
        try {
            if (!initialized || adUnit == null) {
                Logger2.d(TAG, "notInitialized/null: viewFailTracking:")
                return
            }
            Logger2.d(TAG, "viewFailTracking: sending..")
            val trackS1P = AdUtils.getNameForGamePlacement(adUnit.gamePlacement)
            val trackS1A = AdUtils.getMediationSourceName(adUnit.mediationSource).lowercase()
            val trackS1F = AdmonSdk.instance.applicationData.screen

            val trackS1F2 = ("${adUnit.adTimeSinceLoad}@" + adUnit.adTimeSinceView + "@" +
                    adUnit.adUnitRequestId + "@" + adUnit.adTypeRequestId + "@" +
                    AdmonSdk.instance.applicationData.sessionNumOfTheDay + "@" +
                    adUnit.retryCountAtRequest + "@" +
                    historicalClient.getGameRequestCountForPlacement(adUnit.gamePlacement))

            // The error text is cut to 50 characters, as in loadFail.
            val trackS1A2 = adUnit.loadedNetwork + "@" + errorMessage.take(50)
            val trackS1Z2 = adUnit.adUnitId

            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon_${trackS1A}",
                trackS1P,
                "view_fail",
                trackS1F,
                trackS1F2,
                trackS1A2,
                trackS1Z2
            )

        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Logs the banner show event, including details about the network that showed the banner.
     *
     */
    fun bannerShow(adUnit: AdUnitData?) {
        try {
            if (!initialized || adUnit == null) {
                Logger2.d(TAG, "notInitialized/null: bannerShow:")
                return
            }
            Logger2.d(TAG, "bannerShow: sending..")

            val timeFromLastHide = decisionMaker.getTimeFromLastBannerHide()

            val trackF = ("$timeFromLastHide@" + AdmonSdk.instance.applicationData.sessionNumOfTheDay)

            val trackA = AdmonSdk.instance.applicationData.screen
            val trackAdTypeStr = adUnit.trackAdType

            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon_${
                    AdUtils.getMediationSourceName(adUnit.mediationSource).lowercase()
                }",
                trackAdTypeStr,
                "game_show",
                trackA,
                trackF,
                "",
                "${adUnit.adUnitId}.${adUnit.name}",
            )
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Logs the banner hidden event, including the times since the last view request and load.
     *
     */
    fun bannerHidden(adUnit: AdUnitData?) {
        try {
            if (!initialized || adUnit == null) {
                Logger2.d(TAG, "notInitialized/null: bannerHidden:")
                return
            }
            Logger2.d(TAG, "bannerHidden: sending..")

            val timeFromLastRequest = decisionMaker.getTimeFromLastBannerViewRequest()
            val timeFromLastLoad = decisionMaker.getLastBannerLoadTime()

            val trackF = "$timeFromLastRequest@$timeFromLastLoad@" +
                    AdmonSdk.instance.applicationData.sessionNumOfTheDay


            val trackP = AdmonSdk.instance.applicationData.screen
            val trackAdTypeStr = adUnit.trackAdType

            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon_${
                    AdUtils.getMediationSourceName(adUnit.mediationSource).lowercase()
                }",
                trackAdTypeStr,
                "hidden",
                trackP,
                trackF,
                decisionMaker.getBannerHiddenCount().toString(),
                "${adUnit.adUnitId}.${adUnit.name}"
            )
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Tracks the initialization callback, including the init status of the mediation sources.
     *
     */
    fun initCallback() {
        // This check runs outside the try, unlike in the other methods.
        if (!initialized) {
            Logger2.d(TAG, "notInitialized: initCallback:")
            return
        }
        try {
            Logger2.d(TAG, "initCallback: sending")

            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon",
                "",
                "init_callback",
                "",
                AdmonSdk.instance.applicationData.sessionNumOfTheDay.toString(),
                this@BelvaVoTracker.getMediationSourcesSummary(),
                getInitStatusSummary()
            )
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Logs a view request made by the game for a placement, including the loaded ad units.
     *
     * @param placement The placement requested by the game.
     */
    fun gameViewRequest(placement: Int) {
        try {
            if (!initialized) {
                Logger2.d(TAG, "notInitialized: gameViewRequest:")
                return
            }
            Logger2.d(TAG, "gameViewRequest: sending..")

            val trackS1P = AdUtils.getNameForGamePlacement(placement)
            val trackS1F = AdmonSdk.instance.applicationData.screen
            // With no loaded units, "0@" and an empty top entry are sent.
            val trackS1F2 = "${AdmonSdk.instance.applicationData.sessionNumOfTheDay}@" +
                    historicalClient.getGameRequestCountForPlacement(placement)
            val validAds = filterLoadedAdUnits(decisionMaker.getSortedCpmArray(placement, true))

            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon",
                trackS1P,
                "game_view_request",
                trackS1F,
                trackS1F2,
                "${validAds.size}@${validAds.joinToString("#")}",
                if (validAds.isNotEmpty()) validAds[0] else ""
            )
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Logs the click event of an ad, including the loaded network and request counters.
     *
     * @param adUnit The ad object.
     */
    fun clickTracking(adUnit: AdUnitData?) {
        try {
            if (!initialized || adUnit == null) {
                Logger2.d(TAG, "notInitialized/null: clickTracking:")
                return
            }
            Logger2.d(TAG, "clickTracking: sending..")


            val trackS1P = AdUtils.getNameForGamePlacement(adUnit.gamePlacement)
            val trackS1A = AdUtils.getMediationSourceName(adUnit.mediationSource).lowercase()
            val trackS1F = AdmonSdk.instance.applicationData.screen
            val trackS1F2 = "${adUnit.adUnitRequestId}@" + adUnit.adTypeRequestId + "@" +
                    AdmonSdk.instance.applicationData.sessionNumOfTheDay + "@" + adUnit.retryCountAtRequest + "@" +
                    historicalClient.getGameRequestCountForPlacement(adUnit.gamePlacement)
            val trackS1A2 = adUnit.loadedNetwork
            val trackS1Z2 = adUnit.adUnitId + "@" + adUnit.networkPlacement

            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon_${trackS1A}",
                trackS1P,
                "click",
                trackS1F,
                trackS1F2,
                trackS1A2,
                trackS1Z2,
            )
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Logs the close event of an ad, including request counters, time since view and the close type.
     *
     * @param adUnit The ad object.
     * @param closeFlag Flag sent along with the close event.
     */
    fun closeTracking(adUnit: AdUnitData?, closeFlag: Boolean) {
        try {
            if (!initialized || adUnit == null) {
                Logger2.d(TAG, "notInitialized/null: closeTracking:")
                return
            }
            Logger2.d(TAG, "closeTracking: sending..")

            val trackS1P = AdUtils.getNameForGamePlacement(adUnit.gamePlacement)
            val trackS1A = AdUtils.getMediationSourceName(adUnit.mediationSource).lowercase()
            val trackS1F = AdmonSdk.instance.applicationData.screen
            // closeFlag is joined to the request count with "#" rather than "@", and "@@" leaves
            // an empty field before adCloseType. Example: "...@7#true@12@@<type>".
            val trackS1F2 = "${adUnit.adUnitRequestId}@" + adUnit.adTypeRequestId + "@" +
                    AdmonSdk.instance.applicationData.sessionNumOfTheDay + "@" + adUnit.retryCountAtRequest + "@" +
                    historicalClient.getGameRequestCountForPlacement(adUnit.gamePlacement) + "#" + closeFlag + "@" +
                    adUnit.adTimeSinceView + "@@" +
                    AdmonSdk.instance.featureController.forceCloseV2.getAdCloseType()
            val trackS1Z2 = adUnit.adUnitId + "@" + adUnit.networkPlacement

            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon_${trackS1A}",
                trackS1P,
                "close",
                trackS1F,
                trackS1F2,
                adUnit.loadedNetwork,
                trackS1Z2,
            )
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Logs the view event of an ad, including details about the view such as the shown unit name,
     * network, and its cpm compared with the other loaded ad units.
     *
     * @param ad The ad object.
     * @param baseCpm The cpm of the shown ad.
     * @param viewDurationSec Value appended to the event, -1 when it is not available.
     */
    fun viewTracking(ad: AdUnitData?, baseCpm: Double, viewDurationSec: Long) {
        try {
            if (!initialized || ad == null) {
                Logger2.d(TAG, "notInitialized/null: viewTracking:")
                return
            }
            Logger2.d(TAG, "viewTracking: sending..")
            val trackS1P = AdUtils.getNameForGamePlacement(ad.gamePlacement)
            val trackS1A = AdUtils.getMediationSourceName(ad.mediationSource).lowercase()
            val trackS1F = AdmonSdk.instance.applicationData.screen

            val adCpmArray = decisionMaker.getSortedCpmArray(ad.gamePlacement, true)
            val validAds = this@BelvaVoTracker.filterLoadedAdUnits(adCpmArray)

            val trackS1F2 = ("${ad.adTimeSinceLoad}@" + ad.adTimeSinceView + "@" +
                    ad.adUnitRequestId + "@" + ad.adTypeRequestId + "@" +
                    AdmonSdk.instance.applicationData.sessionNumOfTheDay + "@" +
                    ad.retryCountAtRequest + "@" +
                    historicalClient.getGameRequestCountForPlacement(ad.gamePlacement))

            val trackS1A2 = buildViewCpmData(ad, validAds, baseCpm)
            // The last field is empty when mediationAdType is 2 or viewDurationSec is -1, and is
            // the duration otherwise. For example, "id@np@" versus "id@np@30".
            val trackS1Z2 = ad.adUnitId + "@" + ad.networkPlacement + "@" + if (ad.mediationAdType == 2 || viewDurationSec == -1L) "" else viewDurationSec

            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon_${trackS1A}",
                trackS1P,
                "view",
                trackS1F,
                trackS1F2,
                trackS1A2,
                trackS1Z2,
            )

        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Tracks the viewability of the ad when user sees the ad, and creates X Button, regardless of whether the X Button is clicked or not.
     *
     * @param adUnit The ad object.
     * @param currentAdTimeSinceView The time at which the X Button started.
     */
    fun xButtonViewTracking(adUnit: AdUnitData?, currentAdTimeSinceView: Int) {
        try {
            if (!initialized || adUnit == null) {
                Logger2.d(TAG, "unified: notInitialized/null: xButton View Tracking:")
                Logger2.d(
                    "Tracking:",
                    "forceCloseButton: UnifiedTracking: xButtonViewTracking() - not initialized or adUnit is null"
                )
                return
            }
            Logger2.d(TAG, "unified: x button view tracking: sending..")
            Logger2.d(
                "Tracking:",
                "forceCloseButton: UnifiedTracking: xButtonViewTracking() called with xButtonStartTime: ${currentAdTimeSinceView}"
            )

            var trackS1P = AdUtils.getNameForGamePlacement(adUnit.gamePlacement)

            // The source name is not lowercased here, so the event name can differ in case from
            // the names other events build.
            val trackS1A = AdUtils.getMediationSourceName(adUnit.mediationSource)
            var trackS1F = AdmonSdk.instance.applicationData.screen

            // Check if it is back2back ad and then add .b2b at the end of trackS1F
            if (8 == adUnit.gamePlacement || 9 == adUnit.gamePlacement) {
                // Placements 8 and 9 are treated as back-to-back: the screen gets ".b2b" appended
                // and the placement is reported under its normal counterpart's name.
                trackS1F = trackS1F + ".b2b"
                val placement =
                    AdUtils.getNormalPlacementNameForBackToBack(adUnit.gamePlacement)
                trackS1P = AdUtils.getNameForGamePlacement(placement)
            }

            Logger2.d(
                "Tracking:",
                "forceCloseButton: UnifiedTracking: xButtonViewTracking() - gamePlacement: $trackS1P, mediationSource: $trackS1A, screen: $trackS1F"
            )

            // The request count still uses the ad unit's own gamePlacement, 8 or 9, not the mapped
            // placement.
            val trackS1F2 = ("${adUnit.adUnitRequestId}@" +
                    adUnit.adTypeRequestId + "@" +
                    AdmonSdk.instance.applicationData.sessionNumOfTheDay + "@" +
                    adUnit.retryCountAtRequest + "@" +
                    historicalClient.getGameRequestCountForPlacement(adUnit.gamePlacement) + "@" + adUnit.adTimeSinceView + "@" + currentAdTimeSinceView)

            val trackS1Z2 =
                adUnit.adUnitId + "@" + adUnit.networkPlacement

            Logger2.d(
                "Tracking:",
                "forceCloseButton: UnifiedTracking: xButtonViewTracking() - trackF: $trackS1F2, trackS: $trackS1Z2"
            )

            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon_${trackS1A}",
                trackS1P,
                "x_button_view",
                trackS1F,
                trackS1F2,
                adUnit.loadedNetwork,
                trackS1Z2
            )

            Logger2.d(
                "Tracking:",
                "forceCloseButton: UnifiedTracking: xButtonViewTracking() - tracking sent successfully"
            )

        } catch (e: Exception) {
            Logger2.e("Tracking:", "forceCloseButton: UnifiedTracking: xButtonViewTracking() - exception occurred: $e")
            // The exception is both logged and passed to logException.
            AdmonSdk.instance.admonConfig.logException(e)
        }
    }

    /**
     * Logs the creative of a shown ad together with its network, network placement and cpm.
     *
     * @param ad The ad object.
     * @param cpm The cpm of the ad.
     */
    fun creativeTracking(ad: AdUnitData?, cpm: Double) {
        // There is no try/catch in this method, so exceptions reach the caller. The event name
        // uses the "ad_tracking_creative_" prefix, and creativeId takes the action slot.
        if (!initialized || ad == null) {
            Logger2.d(TAG, "notInitialized/null: creativeTracking")
            return
        }


        val trackS1A = AdUtils.getMediationSourceName(ad.mediationSource).lowercase()
        val trackAdTypeStr = ad.trackAdType
        this@BelvaVoTracker.sendTrackingEvent(
            "ad_tracking_creative_${trackS1A}",
            trackAdTypeStr,
            ad.creativeId,
            ad.loadedNetwork,
            ad.networkPlacement,
            "",
            AdUtils.toNonScientificString(cpm),
        )
    }

    /**
     * Grant tracking refers to the process of tracking when a user has watched a rewarded ad
     * and granted a reward.
     *
     * @param adUnit The ad object.
     */
    fun grantTracking(adUnit: AdUnitData?) {
        try {
            if (!initialized || adUnit == null) {
                Logger2.d(TAG, "notInitialized/null: grantTracking:")
                return
            }
            Logger2.d(TAG, "grantTracking: sending..")
            val trackS1P = AdUtils.getNameForGamePlacement(adUnit.gamePlacement)
            val trackS1A = AdUtils.getMediationSourceName(adUnit.mediationSource).lowercase()
            val trackS1F = AdmonSdk.instance.applicationData.screen
            val trackS1F2 =
                "${adUnit.adUnitRequestId}@" + adUnit.adTypeRequestId + "@" + AdmonSdk.instance.applicationData.sessionNumOfTheDay + "@" +
                        adUnit.retryCountAtRequest + "@" + historicalClient.getGameRequestCountForPlacement(
                    adUnit.gamePlacement
                ) + "@" + adUnit.adTimeSinceView

            val trackS1Z2 = adUnit.adUnitId + "@" + adUnit.networkPlacement


            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon_${trackS1A}",
                trackS1P,
                "grant",
                trackS1F,
                trackS1F2,
                adUnit.loadedNetwork,
                trackS1Z2,
            )
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }


    /**
     * Grant approved tracking refers to the process of tracking when the reward of a watched
     * rewarded ad has been approved.
     *
     * @param adUnit The ad object.
     */
    fun grantApprovedTracking(adUnit: AdUnitData?) {
        try {
            if (!initialized || adUnit == null) {
                Logger2.d(TAG, "notInitialized/null: grantApprovedTracking:")
                return
            }
            Logger2.d(TAG, "grantApprovedTracking: sending..")
            val trackS1P = AdUtils.getNameForGamePlacement(adUnit.gamePlacement)
            val trackS1A = AdUtils.getMediationSourceName(adUnit.mediationSource).lowercase()
            val trackS1F = AdmonSdk.instance.applicationData.screen
            val trackS1F2 =
                "${adUnit.adUnitRequestId}@" + adUnit.adTypeRequestId + "@" + AdmonSdk.instance.applicationData.sessionNumOfTheDay + "@" +
                        adUnit.retryCountAtRequest + "@" + historicalClient.getGameRequestCountForPlacement(
                    adUnit.gamePlacement
                ) + "@" + adUnit.adTimeSinceView

            val trackS1Z2 = adUnit.adUnitId + "@" + adUnit.networkPlacement


            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon_${trackS1A}",
                trackS1P,
                "grant_approved",
                trackS1F,
                trackS1F2,
                adUnit.loadedNetwork,
                trackS1Z2,
            )

        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Keeps the entries of the sorted cpm array whose ad unit exists and is loaded.
     * @param adCpmArray Entries in the form "adUnitName:cpm".
     */
    private fun filterLoadedAdUnits(adCpmArray: Array<String>?): List<String> {
        // Null and empty arrays both give an empty list, so callers index [0] only after an
        // isNotEmpty check.
        return if (adCpmArray.isNullOrEmpty()) {
            listOf()
        } else {
            // An entry is kept only when it splits on ":" into exactly two parts, its name
            // resolves through the decision maker, and that ad unit reports loaded == true. Input
            // order is kept, so element 0 is the first loaded entry of the sorted array. For
            // example, ["a:2.0","b:1.0","bad"] with only b loaded gives ["b:1.0"].
            val filtered = adCpmArray.filter { data ->
                val adDataSplit = data.split(":")
                if (adDataSplit.size != 2) return@filter false

                val unitName = adDataSplit[0]
                val adUnit = decisionMaker.getAdUnitForAdUnitName(unitName)
                adUnit?.loaded == true
            }
            ArrayList(filtered)
        }
    }

    /**
     * Builds the placement summary with game placement special handling.
     * @param adUnit The ad unit data.
     * @return Placement summary string.
     */
    private fun buildPlacementSummary(adUnit: AdUnitData): String {
        val summaryString = StringBuilder()
        summaryString.append("${adUnit.adUnitId}@")

        if (adUnit.gamePlacement == 2) {
            val cpmGamePlacementArray = decisionMaker.getSortedCpmArray(2, true)
            val validAds = filterLoadedAdUnits(cpmGamePlacementArray)
            val topAdUnitName = if (validAds.isNotEmpty()) {
                validAds[0]
            } else {
                ""
            }
            // The top loaded entry of placement 2 is followed by six empty fields.
            summaryString.append("$topAdUnitName@@@@@@")
        } else {
            for (placement in AdNetworkConfig.placementArray) {
                // skip game for all placements except for game placement
                if (placement == 2) {
                    summaryString.append("@")
                    continue
                }

                val cpmPlacementArray = decisionMaker.getSortedCpmArray(placement, true)
                val validAds = filterLoadedAdUnits(cpmPlacementArray)
                var indexStr = ""

                if (validAds.isNotEmpty()) {
                    // Find index of this ad unit in the sorted cpmArray
                    val topAdUnitName = validAds[0]
                    // The match compares the name part of each "name:cpm" entry.
                    val faiCpmIndex =
                        validAds.indexOfFirst { data -> data.substringBefore(":") == adUnit.name }
                    if (faiCpmIndex != -1) {
                        // The field holds the placement's top entry, not an index, and only when
                        // this ad unit appears in that placement's loaded list; otherwise it stays
                        // empty.
                        indexStr = topAdUnitName
                    }
                }
                summaryString.append("$indexStr@")
            }
        }

        return summaryString.toString()
    }

    /**
     * Builds the load data tracking for game placement.
     * @param adUnit The ad unit data.
     * @return Pair of (trackS, trackP) strings.
     */
    private fun buildGameLoadData(adUnit: AdUnitData): Pair<String, String> {
        val cpmGamePlacementArray = decisionMaker.getSortedCpmArray(2, true)
        val validAds = filterLoadedAdUnits(cpmGamePlacementArray)

        // 1-based index of this ad unit in the sorted cpmArray, 0 when it is not there
        val topAdUnitIndex = validAds.indexOfFirst { data -> data.substringBefore(":") == adUnit.name } + 1
        val indexStr = topAdUnitIndex.toString()

        // The rank is followed by five empty fields, for example "2@@@@@".
        val trackS = indexStr + "@@@@@"
        val trackS2AdUnitStr =
            adUnit.adUnitId + "@" + adUnit.networkPlacement

        var topAdUnit = ""
        if (validAds.isNotEmpty()) {
            val topAdUnitName = validAds[0]
            topAdUnit = topAdUnitName
        }
        // Example: "id@np@a:2.0@@@@@@avg". With no loaded units the top entry is empty.
        val trackP =
            "$trackS2AdUnitStr@$topAdUnit@@@@@@" + adUnit.userAvgCpmAtRequest

        return Pair(trackS, trackP)
    }

    /**
     * Builds the request data tracking for game placement.
     * @param adUnit The ad unit data.
     * @return Pair of (trackS, trackP) strings.
     */
    private fun buildGameRequestData(adUnit: AdUnitData): Pair<String, String> {
        val topCpmInfo = getSortedCpmSummary(2)
        // A size is never negative, so only zero takes the branch, giving count 0 and an empty top
        // entry. Example: 3 loaded units topped by "a:2.0" give trackS "3@@@@@@" and trackP
        // "id@a:2.0@@@@@@avg".
        val trackS = (if (topCpmInfo.second <= 0) 0 else topCpmInfo.second).toString() + "@@@@@@"
        val trackP = "${adUnit.adUnitId}@${if (topCpmInfo.second <= 0) "" else topCpmInfo.first}@@@@@@" +
                adUnit.userAvgCpmAtRequest
        return Pair(trackS, trackP)
    }

    /**
     * Builds the load data tracking for non-game placements with the rank of the ad unit per placement.
     * @param adUnit The ad unit data.
     * @return Pair of (ranks, trackP) strings.
     */
    private fun buildNonGameRankData(adUnit: AdUnitData): Pair<String, String> {
        // One rank per placement: 1-based, or empty when the unit is absent or the placement has
        // no loaded units.
        val ranks = ArrayList<String>()

        val trackP = StringBuilder("${adUnit.adUnitId}@${adUnit.networkPlacement}@")

        for (placement in AdNetworkConfig.placementArray) {
            // skip game for all placements except for game placement
            if (placement == 2) {
                ranks.add("")
                trackP.append("@")
                continue
            }

            val cpmPlacementArray =
                decisionMaker.getSortedCpmArray(placement, true)
            val validAds = filterLoadedAdUnits(cpmPlacementArray)
            if (validAds.isNotEmpty()) {
                trackP.append(validAds[0])
                // The first entry whose name equals the unit's name counts as its position.
                val adUnitIndex = validAds.indexOfFirst { data -> data.substringBefore(":") == adUnit.name }
                ranks.add(if (adUnitIndex != -1) (adUnitIndex + 1).toString() else "")
            } else {
                ranks.add("")
            }
            trackP.append("@")
        }

        // Example: with placementArray [1,2,3], the unit second in 1 and absent from 3, ranks are
        // "2@@" and trackP is "id@np@top1@@top3@avg".
        val pInfo = trackP.append(adUnit.userAvgCpmAtRequest)

        return Pair(ranks.joinToString("@"), pInfo.toString())
    }

    /**
     * Builds the request data tracking for non-game placements.
     * @param adUnit The ad unit data.
     * @return Pair of (trackS, trackP) strings.
     */
    private fun buildNonGameLoadData(adUnit: AdUnitData): Pair<String, String> {
        // Called from requestTracking for non-game placements. Each field holds the number of
        // loaded units in that placement, and is empty for none.
        val sInfos = ArrayList<String>()

        val trackP = StringBuilder("${adUnit.adUnitId}@")

        for (placement in AdNetworkConfig.placementArray) {
            // skip game for all placements except for game placement
            if (placement == 2) {
                sInfos.add("")
                trackP.append("@")
                continue
            }

            val cpmPlacementArray =
                decisionMaker.getSortedCpmArray(placement, true)
            val validAds = filterLoadedAdUnits(cpmPlacementArray)
            if (validAds.isNotEmpty()) {
                val topAdUnitName = validAds[0]
                trackP.append(topAdUnitName)
                sInfos.add(validAds.size.toString())
            } else {
                sInfos.add("")
            }
            trackP.append("@")
        }

        // Only placements 1 and 3 get the extra part: the rank of the post-bid unit in placements
        // 1 and 3. Example: "2@@" becomes "2@@@DalvaVel:1#3", and the ":" is sent as "~".
        val extraSplit = when (adUnit.gamePlacement) {
            1 -> {
                val pbVideoAdRank = decisionMaker.getAdUnitRankForPlacement(
                    1,
                    PlacementIdConfig.PB_INTERSTITIAL_AD_UNIT_NAME
                )
                val pbStaticAdRank = decisionMaker.getAdUnitRankForPlacement(
                    3,
                    PlacementIdConfig.PB_INTERSTITIAL_AD_UNIT_NAME
                )
                "@DalvaVel:$pbVideoAdRank#$pbStaticAdRank"
            }

            3 -> {
                val pbVideoAdRank = decisionMaker.getAdUnitRankForPlacement(
                    1,
                    PlacementIdConfig.PB_REWARDED_AD_UNIT_NAME
                )
                val pbStaticAdRank = decisionMaker.getAdUnitRankForPlacement(
                    3,
                    PlacementIdConfig.PB_REWARDED_AD_UNIT_NAME
                )
                "@DalvaVel:$pbVideoAdRank#$pbStaticAdRank"
            }

            else -> ""
        }
        val sInfo = sInfos.joinToString("@") + extraSplit
        // trackP ends with userAvgCpmAtRequest after the last "@".
        val pInfo = trackP.append(adUnit.userAvgCpmAtRequest)

        return Pair(sInfo, pInfo.toString())
    }

    /**
     * Gets the sorted CPM summary for a placement.
     * @param placementId The placement ID.
     * @return Pair of (topAdUnitName, count).
     */
    private fun getSortedCpmSummary(placementId: Int): Pair<String, Int> {
        // The first value is the whole "name:cpm" entry, not just the name.
        val adCpmArray = decisionMaker.getSortedCpmArray(placementId, true)
        val validAds = filterLoadedAdUnits(adCpmArray)

        val topAdUnitName = if (validAds.isNotEmpty()) {
            validAds[0]
        } else {
            ""
        }

        return Pair(topAdUnitName, validAds.size)
    }

    /**
     * Gets the mediation sources summary.
     * @return String representation of mediation sources.
     */
    private fun getMediationSourcesSummary(): String {
        // Fixed ids and labels in this order. Each status comes from the decision maker, giving
        // "MAX:<status>@IS:<status>@...".
        return listOf<Pair<Int, String>>(
            Pair(1, "MAX"),
            Pair(4, "IS"),
            Pair(5, "ADMOB"),
            Pair(3, "POST"),
            Pair(6, "PRE")
        ).joinToString("@") { this@BelvaVoTracker.formatPlacementEntry(it) }
    }

    /**
     * Gets the initialization status summary.
     * @return String representation of initialization status.
     */
    private fun getInitStatusSummary(): String {
        // Reads the static init flags of the two network objects, not the decision maker.
        val data = listOf(
            "INM:${InMobiNetwork.isInitialized()}",
            "BID:${BidMachineNetwork.isInitialized()}"
        )
        return data.joinToString("@")
    }

    /**
     * Formats a mediation source entry for tracking.
     * @param placementPair Pair of mediation source ID and name.
     * @return Formatted string.
     */
    private fun formatPlacementEntry(placementPair: Pair<Int, String>): String {
        // The status is written as whatever string form getInitStatusOfSource returns for the id.
        val status = decisionMaker.getInitStatusOfSource(placementPair.first)
        return "${placementPair.second}:$status"
    }

    /**
     * pauseTracking refers to the process of tracking when an ad, such as a banner ad or an interstitial ad,
     * has been paused in a user's view.
     *
     * @param adUnit The ad object.
     * @param pauseReason The reason for the pause.
     */
    fun pauseTracking(adUnit: AdUnitData?, pauseReason: String) {
        try {
            if (!initialized || adUnit == null) {
                Logger2.d("Audio: Caching", "unified: notInitialized/null: pauseTracking:")
                return
            }
            Logger2.d("Audio: Caching", "unified: pauseTracking: sending..")

            val trackS1P = AdUtils.getNameForGamePlacement(adUnit.gamePlacement)
            // The source name is not lowercased, unlike most events here.
            val trackS1A = AdUtils.getMediationSourceName(adUnit.mediationSource)
            val trackS1F = AdmonSdk.instance.applicationData.screen

            val trackS1F2 = pauseReason

            val trackS1Z2 = adUnit.adUnitId + "@" + adUnit.name


            this@BelvaVoTracker.sendTrackingEvent(
                eventName = "ad_tracking_admon_${trackS1A}",
                p = trackS1P,
                a = "pause",
                f = trackS1F,
                f2 = trackS1F2,
                s1 = adUnit.loadedNetwork,
                s2 = trackS1Z2,
            )

        } catch (ex: Exception) {
            AdmonSdk.instance.admonConfig.logException(ex)
        }
    }

    /**
     * toasterTracking refers to the process of tracking when mediation toast on any placement,
     * has been visible in a user's view.
     *
     * @param adUnit The ad object.
     * @param uiVariant The UI variant of the toaster.
     */
    fun toasterTracking(adUnit: AdUnitData, uiVariant: String) {
        // There is no initialized check. Nothing here reads decisionMaker or historicalClient, so
        // it does not depend on initialize having run.
        try {
            val trackS1P = AdUtils.getNameForGamePlacement(adUnit.gamePlacement)
            // The source name is not lowercased, unlike most events here.
            val trackS1A = AdUtils.getMediationSourceName(adUnit.mediationSource)
            val trackS1F = AdmonSdk.instance.applicationData.screen

            val trackS1F2 = uiVariant
            val trackS1A2 = ""
            val trackS1Z2 =
                "${adUnit.adUnitId}" + "." + "${adUnit.name}"


            //tracking
            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon_${trackS1A}",
                trackS1P,
                "logo_position",
                trackS1F,
                trackS1F2,
                trackS1A2,
                trackS1Z2
            )

        } catch (ex: Exception) {
            AdmonSdk.instance.admonConfig.logException(ex)
        }
    }

    /**
     * Tracks the current device volume percentage for the given ad unit.
     *
     * @param adUnitName The name of the ad unit.
     * @param adLifeStatus The life status of the ad, sent as the event action.
     */
    fun trackDeviceVolumePercentage(adUnitName: String, adLifeStatus: String) {
        // The initialized flag is checked even though only DeviceStats and application data are
        // read.
        if (!initialized) {
            Logger2.d(TAG, "notInitialized/null: deviceVolume")
            return
        }

        this@BelvaVoTracker.sendTrackingEvent(
            "ad_tracking_admon",
            adUnitName,
            adLifeStatus,
            DeviceStats.instance.deviceVolumePercentage.toString(),
            "",
            "",
            ""
        )
    }

    /**
     * The function logs a tracking event for an ad on inactivity that was not shown, with information
     * such as screen name, the reason, the networks and the puzzle
     *
     * @param reason This parameter describes the circumstance or cause of failure.
     * @param networks The networks on which the user tries to request.
     */
    fun adOnInactivityNotShownTracking(reason: String, networks: String) {
        // Neither this nor the following inactivity methods check initialized or catch exceptions.
        // None of them reads decisionMaker or historicalClient.
        this@BelvaVoTracker.sendTrackingEvent(
            "ad_tracking_admon",
            "ad_on_inactivity",
            "ad_not_shown",
            AdmonSdk.instance.applicationData.screen,
            reason,
            networks,
            AdmonSdk.instance.applicationData.puzzle.toString(),
        )
    }

    /**
     * Adon Inactivity Toaster Shown Tracking
     */
    fun adOnInactivityToasterShow() {
        this@BelvaVoTracker.sendTrackingEvent(
            "ad_tracking_admon",
            "ad_on_inactivity",
            "toaster_view",
            AdmonSdk.instance.applicationData.screen,
            "",
            "",
            ""
        )
    }

    /**
     * Adon Inactivity Toaster Tracking
     *
     * @param toasterVisibility status of toaster visibility in current session.
     */
    fun adOnInactivityToasterClosed(toasterVisibility: Boolean, isForced: Boolean) {
        this@BelvaVoTracker.sendTrackingEvent(
            "ad_tracking_admon",
            "ad_on_inactivity",
            "toaster_close",
            AdmonSdk.instance.applicationData.screen,
            "$toasterVisibility@$isForced",
            "",
            ""
        )
    }


    /**
     * The function logs a tracking event for the user's inactivity, including information such as
     * the user's total inactivity time and whether the device is online.
     *
     * @param inactivityTime The total inactivity time of the user
     * @param featureUsed Flag sent together with the online state.
     */
    fun userInactivityTracking(inactivityTime: Long, featureUsed: Boolean) {
        this@BelvaVoTracker.sendTrackingEvent(
            "ad_tracking_admon",
            "ad_on_inactivity",
            "user_inactivity",
            inactivityTime.toString(),
            featureUsed.toString() + "@" + DeviceStats.instance.isOnline,
            "",
            "",
        )
    }

    /**
     * Used to send the activity of user being active .
     *
     * @param numMoves user activity performed
     */
    fun userActivityTracking(numMoves: Int) {
        this@BelvaVoTracker.sendTrackingEvent(
            "ad_tracking_admon", "ad_on_inactivity",
            "user_active", numMoves.toString(), "", "", ""
        )
    }

    /**
     * Escapes every value and sends the event through the tracking manager.
     */
    private fun sendTrackingEvent(
        eventName: String,
        p: String,
        a: String,
        f: String,
        f2: String,
        s1: String,
        s2: String,
    ) {
        // All seven values are escaped, the event name included, so callers can build strings with
        // ":" and rely on this one place to rewrite them. The positions are eventName, p, a, f,
        // f2, s1, s2. In the request, load and destroy events the locals trackS, trackF, trackA
        // and trackP land in f, f2, s1 and s2 in that order.
        TrackingManager.instance.track(
            this@BelvaVoTracker.escapeTrackingValue(eventName),
            this@BelvaVoTracker.escapeTrackingValue(p),
            this@BelvaVoTracker.escapeTrackingValue(a),
            this@BelvaVoTracker.escapeTrackingValue(f),
            this@BelvaVoTracker.escapeTrackingValue(f2),
            this@BelvaVoTracker.escapeTrackingValue(s1),
            this@BelvaVoTracker.escapeTrackingValue(s2)
        )
    }

    /**
     * Escapes colons within tracking values by replacing them with tilde characters.
     *
     * @param value The tracking value to escape.
     * @return The escaped value with colons replaced by tildes.
     */
    private fun escapeTrackingValue(value: String): String {
        // Every value passed to sendTrackingEvent goes through here, so "name:cpm" entries and
        // "SOURCE:units" pairs are sent as "name~cpm" and "SOURCE~units". For example,
        // "unitA:1.25" becomes "unitA~1.25". Any code that splits on ":" has to run before this
        // step.
        return value.replace(":", "~")
    }

    /**
     * The placement type info method logs information about the presence of ad units for
     * different placement types, as well as information about mediation and cloud settings.
     *
     * @param isOptimisedDevice  specifies if the device is optimized or not
     * @param mediationPossible indicates whether mediation is possible or not
     * @param isCloudPossible Indicates if cloud is possible,
     */
    fun placementTypeInfo(
        isOptimisedDevice: Boolean,
        mediationPossible: Boolean,
        isCloudPossible: Boolean
    ) {
        try {
            if (!initialized) {
                Logger2.d(TAG, "notInitialized: placementTypeInfo:")
                return
            }
            Logger2.d(TAG, "placementTypeInfo: sending..")

            val adTypeMapBuffer = ArrayList<String>()
            // Keyed by mediationSource. Insertion order does not matter, because
            // formatMediationSourceMap walks AdNetworkConfig.mediationSourceArray.
            val trackS1A =
                LinkedHashMap<Int, MutableList<String>>()


            //S1
            var adUnitsForAdType: String
            var adTypeStr: String

            for (adType in AdNetworkConfig.adTypeArray) {
                // get all ad units
                adUnitsForAdType = decisionMaker.getAdUnitsForAdType(adType)
                // ":" is turned into "#" before splitting, so "a:b#c" yields a, b and c.
                val adUnitsForAdTypeArray = adUnitsForAdType.replace(":", "#").split("#")
                for (adUnit in adUnitsForAdTypeArray) {
                    // Names that do not resolve stay in adTypeStr but are left out of the source
                    // map. A name found under several ad types is added once per occurrence.
                    val adUnitInstance = decisionMaker.getAdUnitForAdUnitName(adUnit) ?: continue
                    trackS1A.getOrPut(adUnitInstance.mediationSource) { mutableListOf() }
                        .add(adUnit)
                }

                adTypeStr =
                    "${AdUtils.getIdentifierForAdType(adType)}:${adUnitsForAdTypeArray.joinToString("#")}"
                adTypeMapBuffer.add(adTypeStr)
            }

            //P
            val placementTypeBuffer = ArrayList<String>()
            var eligibleAdUnitsForPlacement: String
            var placementStr: String

            for (placement in AdNetworkConfig.placementArray) {
                eligibleAdUnitsForPlacement = decisionMaker.getEligibleAdUnitNamesForPlacement(placement)
                placementStr =
                    "${AdUtils.getNameForGamePlacement(placement)}:${eligibleAdUnitsForPlacement.isNotBlank()}"
                placementTypeBuffer.add(placementStr)
            }
            // Placement 6 is not derived from eligible ad units. Its flag is isCloudPossible,
            // appended after the loop.
            placementStr =
                "${AdUtils.getNameForGamePlacement(6)}:$isCloudPossible"
            placementTypeBuffer.add(placementStr)

            //trackA
            val currentPhase = AdmonSdk.instance.applicationData.currentPhase.toString() +
                    "@$isOptimisedDevice@$mediationPossible"
            //trackF
            val playCount = AdmonSdk.instance.applicationData.sessionNumOfTheDay.toString()
            // Both events carry the same playCount.
            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon",
                "",
                "placement_type_info",
                placementTypeBuffer.joinToString("@"),
                playCount,
                currentPhase,
                adTypeMapBuffer.joinToString("@")
            )
            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon",
                "",
                "ad_unit_initialize",
                "",
                playCount,
                this@BelvaVoTracker.formatMediationSourceMap(trackS1A),
                ""
            )
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * Logs the placement type info with the eligible ad unit names grouped per ad type.
     *
     * @param isOptimisedDevice  specifies if the device is optimized or not
     * @param mediationPossible indicates whether mediation is possible or not
     * @param isCloudPossible Indicates if cloud is possible,
     */
    fun multiMedPlacementTypeInfo(
        isOptimisedDevice: Boolean,
        mediationPossible: Boolean,
        isCloudPossible: Boolean
    ) {
        try {
            // Check if the class is initialized
            if (!initialized) {
                Logger2.d(TAG, "notInitialized: placementTypeInfo:")
                return
            }

            Logger2.d(TAG, "placementTypeInfo: sending..")

            // not filled here, so every mediation source is sent without ad units
            val trackS1A = LinkedHashMap<Int, MutableList<String>>()

            // Each entry is "ID:list#list", built from the distinct eligible lists.
            val adUnitPlacements = collectEligiblePlacementNames()

            //P
            val placementTypeBuffer = collectPlacementAvailability(isCloudPossible)

            //S1
            val trackS1F =
                AdmonSdk.instance.applicationData.sessionNumOfTheDay.toString()

            //trackA
            val currentPhase = AdmonSdk.instance.applicationData.currentPhase.toString() +
                    "@$isOptimisedDevice@$mediationPossible"


            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon",
                "",
                "placement_type_info",
                placementTypeBuffer.joinToString("@"),
                trackS1F,
                currentPhase,
                adUnitPlacements.joinToString("@")
            )


            this@BelvaVoTracker.sendTrackingEvent(
                "ad_tracking_admon",
                "",
                "ad_unit_initialize",
                "",
                trackS1F,
                this@BelvaVoTracker.formatMediationSourceMap(trackS1A),
                ""
            )

        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    /**
     * tracks all network that has data at the time of belvaVo Initialization
     *
     * @param adUnit instance of ad unit for which track mediation is called
     */
    fun multiMedAdUnitInit(adUnit: AdUnitData?) {
        // There is no initialized check and no try/catch. collectAdTypeEntries reads the lateinit
        // decisionMaker, so calling this before initialize throws to the caller. adUnit is only
        // null-checked.
        if (adUnit == null) return
        val trackS1A =
            LinkedHashMap<Int, MutableList<String>>()

        // Only the map filled by this call is sent; the returned list is not.
        this.collectAdTypeEntries(trackS1A)

        this@BelvaVoTracker.sendTrackingEvent(
            "ad_tracking_admon",
            "",
            "ad_unit_initialize",
            "",
            AdmonSdk.instance.applicationData.sessionNumOfTheDay.toString(),
            this@BelvaVoTracker.formatMediationSourceMap(trackS1A),
            ""
        )

    }

    /**
     * Collects ad type entries and stores ad unit information in the mediation source map.
     * @param trackS1A HashMap to store mediation source information
     * @return List of ad type strings
     */
    private fun collectAdTypeEntries(
        trackS1A: HashMap<Int, MutableList<String>>
    ): List<String> {
        val adTypeMapBuffer = ArrayList<String>()

        for (adType in AdNetworkConfig.adTypeArray) {
            // get all ad units
            val adUnitsForAdType = decisionMaker.getAdUnitsForAdType(adType)
            val adUnitsForAdTypeArray = adUnitsForAdType.replace(":", "#").split("#")
            for (adUnit in adUnitsForAdTypeArray) {
                val adUnitData = decisionMaker.getAdUnitForAdUnitName(adUnit) ?: continue
                trackS1A.getOrPut(adUnitData.mediationSource) { mutableListOf() }.add(adUnit)
            }

            val adTypeStr =
                "${AdUtils.getIdentifierForAdType(adType)}:${adUnitsForAdTypeArray.joinToString("#")}"
            adTypeMapBuffer.add(adTypeStr)
        }
        return adTypeMapBuffer
    }


    /**
     * Collects eligible ad unit names distinct per placement.
     * @return List of placement strings
     */
    private fun collectEligiblePlacementNames(): List<String> {
        val nameForEligibleAdUnits = ArrayList<String>()
        val adTypeEntries = ArrayList<String>()
        for (placement in AdNetworkConfig.placementArray) {
            val value = decisionMaker.getEligibleAdUnitNamesForPlacement(placement)
            nameForEligibleAdUnits.add(value)
        }

        // Keep each distinct eligible list once, then group the lists by the ad type identifier they contain
        val uniqueFilteredPlacements = nameForEligibleAdUnits.distinct()


        // The identifier match ignores case and is a substring test, so one list can appear under
        // several ad types. An ad type with no match is sent as "ID:" with an empty value.
        for (adType in AdNetworkConfig.adTypeArray) {
            val adTypeInitial = AdUtils.getIdentifierForAdType(adType)
            val matchingLists =
                ArrayList<String>()
            for (eligibleNames in uniqueFilteredPlacements) {
                if (eligibleNames.contains(adTypeInitial, true)) {
                    matchingLists.add(eligibleNames)
                }
            }
            adTypeEntries.add("${AdUtils.getIdentifierForAdType(adType)}:${matchingLists.joinToString("#")}")
        }
        return adTypeEntries
    }

    /**
     * Lists for every placement whether it has eligible ad units, followed by the entry for placement 6.
     * @param isCloudPossible Value sent for placement 6.
     * @return List of placement strings
     */
    private fun collectPlacementAvailability(isCloudPossible: Boolean): List<String> {
        val placementTypeBuffer = ArrayList<String>()
        for (placement in AdNetworkConfig.placementArray) {
            val eligibleAdUnitsForPlacement = decisionMaker.getEligibleAdUnitNamesForPlacement(placement)
            placementTypeBuffer.add(
                "${AdUtils.getNameForGamePlacement(placement)}:${eligibleAdUnitsForPlacement.isNotBlank()}"
            )
        }
        placementTypeBuffer.add("${AdUtils.getNameForGamePlacement(6)}:$isCloudPossible")
        return placementTypeBuffer
    }

    /**
     * Formats the mediation source map for tracking.
     * @param trackS1A The mediation source map
     * @return Formatted string
     */
    private fun formatMediationSourceMap(trackS1A: Map<Int, List<String>>): String {
        val builder = StringBuilder()

        // Every configured source is listed even when it has no units, so the output always has
        // one field per source and ends in "@". Example: "<name1>:a#b@<name2>:@".
        for (source in AdNetworkConfig.mediationSourceArray) {
            builder.append(AdUtils.getMediationSourceName(source))
            builder.append(":")

            // A source missing from the map contributes an empty list.
            val entries = trackS1A[source]?.joinToString("#").orEmpty()
            builder.append(entries)
            builder.append("@")
        }

        return builder.toString()
    }

}

/**
 * Shared by the debug logs of every tracking method in this file.
 */
private const val TAG = "Tracking:"
