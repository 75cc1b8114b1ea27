/*
 * Drives one app-open ad placement through a MAX mediation controller: initialize checks whether
 * app-open or screen-transition ads are enabled, makes sure an "APP_OPEN" ad unit exists, prepares
 * its ad object and starts the first load. Ad-unit state such as loadInProgress, loaded, counters
 * and revenue lives in AdUnit2 objects held by maxController.maxPlatform, and each change is
 * written back through updateNameToAdUnitMap. Platform callbacks for load, display, hide and
 * failure update that state and notify the mediation decision maker. Hidden and display-failed
 * callbacks start the next load, and a load failure schedules another load with exponential
 * backoff.
 */
package ads.maxappopen

import ads.mediation.MediationAdapter
import admon.mediation.AdmonMediation
import admon.mediation.max.MaxAdInfo
import admon.mediation.max.MaxMediationController
import admon.model.AdUnit2
import admon.model.AdUnitData
import app.health.MediationHealth
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler
import kotlin.math.min
import kotlin.math.pow

class MaxAppOpenAdapter(private val maxController: MaxMediationController) : MediationAdapter {

    /**
     * Set only at the very end of a successful initialize and never cleared here; until then
     * isAvailable and show return false.
     */
    private var appOpenReady = false
    /**
     * Read from outside through isPlacementPlaying; cleared by the hidden and display-failed
     * property callbacks.
     */
    private var placementPlaying = false

    /**
     * Live view of the platform's name-to-unit map, so resetInterpretedAdType iterates the
     * platform's own entries.
     */
    val nameToAdUnitMap: java.util.HashMap<String, AdUnit2?>
        get() = maxController.maxPlatform.appOpenNameToAdUnitMap

    private fun logRetryError(e: Exception) {
        Logger2.e("Mediation: Max:", "Could not schedule retrying load", e)
    }

    /**
     * Null units and ids rejected by checkAndVerifyAdUnit are skipped without logging; otherwise
     * the platform creates the ad object used by later load and show calls.
     */
    private fun prepareAdObject(adUnit: AdUnit2?) {
        if (adUnit == null) {
            return
        }
        if (!this.maxController.checkAndVerifyAdUnit(adUnit.adUnitId))
            return

        maxController.maxPlatform.appOpenCreateAdObj(adUnit)
    }

    /**
     * Only the exact name "APP_OPEN" with an id that passes isValidString produces a unit; for
     * example ("APP_OPEN", "abc") gives a unit, while ("BANNER", "abc") gives null.
     */
    private fun createAppOpenAdUnit(name: String?, adUnitId: String?): AdUnit2? {
        Logger2.d("Mediation: Max:", "MaxAppOpen: createAppOpenAdUnit: name - " + name + " adUnitId - " + adUnitId)

        if (!AdUtils.isValidString(name) || name != "APP_OPEN")
            return null

        if (!AdUtils.isValidString(adUnitId))
            return null

        return AdUnit2(
                name,
                4,
                4,
                adUnitId!!,
                "app_open",
                1
        )
    }

    private fun getAdUnitForName(name: String): AdUnit2? {
        return maxController.maxPlatform.getAppOpenAdUnitForName(name)
    }

    private fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        maxController.maxPlatform.updateAppOpenAdUnitIdToNameMap(adUnitId, name)
    }

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnitData? {
        return maxController.maxPlatform.getAppOpenAdUnitForAdUnitId(adUnitId)
    }

    fun getNameForAdUnitId(adUnitId: String): String? {
        return maxController.maxPlatform.getAppOpenNameForAdUnitId(adUnitId)
    }

    /**
     * Always returns false; the ad is never hidden from this side.
     */
    override fun hide(): Boolean {
        return false
    }

    override fun initialize() {
        // Each feature flag is reduced to 1 or 0 from a global config switch combined with a
        // per-session eligibility check.
        val appOpenAdsEnabledForPlacement =
                if (
                    AdmonMediation.getInstance().admonConfig.mediationAppOpenEnabled() &&
                    maxController.maxFeatureControllerInstance.surfacingAppOpen.isAppOpenAdsEligibleInTheSession
                ) {
                    1
                }
                else {
                    0
                }
        val transitionAdsEnabledForPlacement =
                if (
                    AdmonMediation.getInstance().admonConfig.featureScreenTransitionAdsEnabled() &&
                    AdmonMediation.getInstance().featureController.screenTransitionAds.featureEligibility
                ) {
                    1
                }
                else {
                    0
                }
        val enabledForApp = appOpenAdsEnabledForPlacement == 1 || transitionAdsEnabledForPlacement == 1
        // Runs before the early return, so the integration check is reported even when both
        // features are off.
        MediationHealth.checkIntegration("APP_OPEN", enabledForApp)

        if (appOpenAdsEnabledForPlacement == 0 && transitionAdsEnabledForPlacement == 0) {
            return
        }
        Logger2.d("Mediation: Max:", "MaxAppOpen: initialize")
        // A unit stored earlier by updateAdUnit is reused; otherwise creation is retried here, and
        // on failure initialization is tracked as failed and appOpenReady stays false.
        var adUnit: AdUnit2? = getAdUnitForName("APP_OPEN")
        if (adUnit == null) {
            Logger2.w("Mediation: Max:", "MaxAppOpen: adUnit not created till initialize")
            adUnit = createAppOpenAdUnit("APP_OPEN", null)
            if (adUnit == null) {
                Logger2.w("Mediation: Max:", "MaxAppOpen: App Open initialization skipped APP_OPEN")
                AdmonMediation.getInstance().mediation.trackAd("app_open", "app_open_init", "", "fail", "", "")
                return
            }
            updateNameToAdUnitMap(adUnit.name, adUnit)
            updateAdUnitIdToNameMap(adUnit.adUnitId, adUnit.name)
        }
        // The ad object is created before the first load; success is tracked even if that load
        // returns false, because load's result is not checked here.
        prepareAdObject(adUnit)
        load("APP_OPEN")
        AdmonMediation.getInstance().mediation.trackAd("app_open", "app_open_init", "", "success", "", "")
        MediationHealth.checkInitialization("APP_OPEN")
        // Set last, so show and isAvailable calls made while initialize is still running return
        // false.
        appOpenReady = true
    }

    override fun isAvailable(placementName: String): Boolean {
        Logger2.d("Mediation: Max:", "MaxAppOpen: isAvailable: placement - $placementName")
        if (!appOpenReady) {
            return false
        }
        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxAppOpen: adUnit not present for app open in isAvailable $placementName")
            return false
        }
        // The adapter's own loaded flag and the platform's readiness must both hold.
        return adUnit.loaded && maxController.maxPlatform.appOpenIsReady(adUnit)
    }

    fun isPlacementPlaying(): Boolean {
        return placementPlaying
    }

    /**
     * Returns true without a new request while one is in flight or an ad is already loaded, so
     * repeated calls from callbacks and retries do not stack requests.
     */
    override fun load(placementName: String): Boolean {
        Logger2.d("Mediation: Max:", "MaxAppOpen: load: placement - $placementName")

        val adUnit = getAdUnitForName(placementName)

        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxAppOpen: adUnit not present for app open in load")
            return false
        }

        if (adUnit.loadInProgress) {
            Logger2.d("Mediation: Max:", "MaxAppOpen: App Open load already in progress")
            return true
        }

        if (adUnit.loaded) {
            Logger2.d("Mediation: Max:", "MaxAppOpen: App Open loaded already")
            return true
        }

        Logger2.d("Mediation: Max:", "MaxAppOpen: Calling to load app open")

        // Counters and loadInProgress are stored before appOpenLoad; if the platform refuses, only
        // loadInProgress is rolled back and requestCount stays incremented.
        adUnit.incRequestCount()
        adUnit.loadInProgress = true
        adUnit.setRequestTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)

        // Network user tokens are refreshed before every request.
        AdmonMediation.getInstance().featureController.uidIntegration.setUidTokenToNetworks()

        if (!maxController.maxPlatform.appOpenLoad(adUnit)) {
            adUnit.loadInProgress = false
            updateNameToAdUnitMap(adUnit.name, adUnit)
            return false
        }

        // Mediation logs
        val fetchType =
                (if (adUnit.retryCount > 0) "retry" else "fresh") +
                        "@" +
                        adUnit.cpmCeil +
                        "@" +
                        adUnit.cpmFloor
        // For example, id "abc" with requestCount 3 gives "abc@@@3".
        val requestInfo = adUnit.adUnitId + "@@@" + adUnit.requestCount
        AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "request", adUnit.adTimeSinceView.toString(), fetchType, requestInfo)
        return true
    }

    /**
     * The Logic callbacks report to the decision maker under the fixed name "APP_OPEN" whatever
     * ad.placement holds; the !! throws if singleMediationDecisionMaker is null.
     */
    fun onAdClickedLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxAppOpen: App Open clicked " + ad.placement)
        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!.onAdClicked("APP_OPEN")
    }

    fun onAdClickedProperties(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxAppOpen: App Open clicked clicked property " + ad.placement)
    }

    fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String) {
        Logger2.d("Mediation: Max:", "MaxAppOpen: App Open view failed " + ad.placement)
        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!.onAdDisplayFailed("APP_OPEN", error)
    }

    /**
     * Clears playing, loaded and revenue, then reloads using ad.placement, or the unit's name when
     * that placement is not a valid string.
     */
    fun onAdDisplayFailedProperties(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxAppOpen: App Open view failed property " + ad.placement)
        placementPlaying = false
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as AdUnit2? ?: run {
            Logger2.e("Mediation: Max:", "MaxAppOpen: adUnit not present for app open in onAdDisplayedFailed")
            return
        }
        adUnit.revenue = 0.0
        adUnit.loaded = false
        updateNameToAdUnitMap(adUnit.name, adUnit)

        var placementToLoad = ad.placement
        if (!AdUtils.isValidString(placementToLoad)) {
            placementToLoad = adUnit.name
        }

        // Interpreted ad types are reset before the reload, undoing any setInterpretedAdType value
        // for the next ad.
        resetInterpretedAdType()
        load(placementToLoad)
    }

    /**
     * Marks an app-open view in application data, informs the decision maker and the surfacing
     * controller, and records "appOpen" as the screen shown after the app pause.
     */
    fun onAdDisplayedLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxAppOpen: App Open view ${ad.placement}")
        AdmonMediation.getInstance().applicationData.setAppOpenView(true)
        val mediation = AdmonMediation.getInstance().mediation
        mediation.singleMediationDecisionMaker!!.onAdDisplayed("APP_OPEN")
        maxController.maxFeatureControllerInstance.surfacingAppOpen.handleAppOpenAdShown()
        AdmonMediation.getInstance().mediation.mediationData.setScreenAfterAppPause("appOpen")
    }

    /**
     * Counts the view and clears loaded, so isAvailable returns false until a new load succeeds;
     * no reload starts here, because that happens on hide or display failure.
     */
    fun onAdDisplayedProperties(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxAppOpen: AppOpen view property " + ad.placement)
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as AdUnit2? ?: run {
            Logger2.e("Mediation: Max:", "MaxAppOpen: adUnit not present for AppOpen in onAdDisplayed")
            return
        }
        adUnit.revenue = 0.0
        adUnit.incViewCount()
        adUnit.loaded = false
        adUnit.setViewTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    fun onAdHiddenLogic(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxAppOpen: App Open hidden " + ad.placement)
        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!.onAdHidden("APP_OPEN")
    }

    /**
     * Unlike the display-failed path, loaded and revenue stay untouched, since the displayed
     * callback already cleared loaded.
     */
    fun onAdHiddenProperties(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxAppOpen: App Open hidden property " + ad.placement)
        placementPlaying = false
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as AdUnit2? ?: run {
            Logger2.e("Mediation: Max:", "MaxAppOpen: adUnit not present for app open in onAdHiddenProperties")
            return
        }

        var placementToLoad = ad.placement
        if (!AdUtils.isValidString(placementToLoad)) {
            placementToLoad = adUnit.name
        }

        resetInterpretedAdType()
        load(placementToLoad)
    }

    /**
     * An unknown adUnitId is logged and ignored, so no retry is scheduled for it.
     */
    fun onAdLoadFailed(adUnitId: String, error: String, retryInfo: String?) {
        Logger2.d("Mediation: Max:", "MaxAppOpen: App Open load failed $adUnitId")
        val adUnit = getAdUnitForAdUnitId(adUnitId) as AdUnit2? ?: run {
            Logger2.e("Mediation: Max:", "MaxAppOpen: adUnit not present for app open in onAdLoadFailed")
            return
        }
        Logger2.d("Mediation: Max:", "MaxAppOpen: load fail placement name " + adUnit.name)

        adUnit.incRetryCount()
        adUnit.loadInProgress = false
        adUnit.loaded = false
        updateNameToAdUnitMap(adUnit.name, adUnit)

        // Exponential backoff in milliseconds, exponent capped at 6
        val power = min(6, adUnit.retryCount)
        val retryDelay = (2.0.pow(power.toDouble()) * 1000).toLong()

        // The task reloads by the unit's name, and load's guards make it a no-op if another load
        // started or succeeded meanwhile; a null retryInfo gives a key such as "abc@". Scheduling
        // errors go to logRetryError.
        TaskScheduler.scheduleTask(
                {
                    val key = adUnit.adUnitId + "@" + (retryInfo ?: "")
                    AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "retry", adUnit.retryCount.toString() + "", "", key)
                    load(adUnit.name)
                },
                retryDelay
        ) { e: Exception -> logRetryError(e) }
    }

    /**
     * loadInProgress and the retry count are reset in every case, but the ad details and loaded
     * are set only when the platform reports the ad ready; the decision maker is notified either
     * way.
     */
    fun onAdLoaded(ad: MaxAdInfo) {
        Logger2.d("Mediation: Max:", "MaxAppOpen: App Open loaded " + ad.placement)
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as AdUnit2? ?: run {
            Logger2.e("Mediation: Max:", "MaxAppOpen: adUnit not present for app open in onAdLoaded")
            return
        }
        Logger2.d("Mediation: Max:", "MaxAppOpen: loaded placement name " + adUnit.name)

        adUnit.loadInProgress = false
        adUnit.resetRetryCount()

        if (maxController.maxPlatform.appOpenIsReady(adUnit)) {
            adUnit.revenue = ad.revenue
            adUnit.loadedNetwork = ad.networkName
            adUnit.networkPlacement = ad.networkPlacement
            adUnit.creativeId = ad.adReviewCreativeId ?: ""
            adUnit.loaded = true
            adUnit.setLoadTimeStamp()
        }

        updateNameToAdUnitMap(adUnit.name, adUnit)

        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!.onAdLoaded("APP_OPEN")
    }

    /**
     * Does nothing; reloading happens through load, driven by the callbacks.
     */
    override fun reload(placementName: String) {
        return
    }

    /**
     * Sets gamePlacement to 4 on every non-null unit and writes each back.
     */
    fun resetInterpretedAdType() {
        for ((_, adUnit) in nameToAdUnitMap) {
            if (adUnit != null) {
                adUnit.gamePlacement = 4
                updateNameToAdUnitMap(adUnit.name, adUnit)
            }
        }
    }

    /**
     * An unknown placement name is ignored.
     */
    fun setInterpretedAdType(placementName: String, interpretedAdType: Int) {
        val adUnit = getAdUnitForName(placementName) ?: return
        adUnit.gamePlacement = interpretedAdType
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    override fun show(placementName: String): Boolean {
        Logger2.d("Mediation: Max:", "MaxAppOpen: show: placement - $placementName")
        if (!appOpenReady) {
            return false
        }

        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger2.e("Mediation: Max:", "MaxAppOpen: adUnit not present for app open in show")
            return false
        }
        // isAvailable checks appOpenReady again as well as the loaded flag and platform readiness.
        if (isAvailable(placementName)) {
            // Set before appOpenShow so the flag is already true while the show call and its
            // callbacks run. The hidden and display-failed callbacks clear it, as does a rejected show call.
            placementPlaying = true
            if (maxController.maxPlatform.appOpenShow(adUnit)) {
                // For example, id "abc", requestCount 3 and gameViewRequestCount 2 give
                // "abc@@@3@2".
                val requestKey = adUnit.adUnitId + "@@@" + adUnit.requestCount + "@" + adUnit.gameViewRequestCount
                AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "view_request", "", "", requestKey)
                return true
            }
            placementPlaying = false
            AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "request_fail", "", "", "")
            return false
        }
        Logger2.e("Mediation: Max:", "MaxAppOpen: ad is not ready to show $placementName")
        return false
    }

    /**
     * Only the first id is used; an empty list reports "" to the health check and stores nothing.
     */
    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        val firstId = adUnitIds.firstOrNull() ?: ""
        MediationHealth.checkAdUnitsComputed(placementName, firstId)
        Logger2.d("Mediation: Max:", "MaxAppOpen: updateAdUnit " + firstId)
        val adUnit = if (adUnitIds.isEmpty()) null else createAppOpenAdUnit(placementName, adUnitIds[0])
        if (adUnit == null) {
            Logger2.w("Mediation: Max:", "MaxAppOpen: AppOpen could not assign ad unit Id")
            return
        }

        // Both maps are updated so callbacks that only carry an adUnitId can find the unit; the ad
        // object is not prepared and no load starts here.
        updateNameToAdUnitMap(adUnit.name, adUnit)
        updateAdUnitIdToNameMap(adUnit.adUnitId, adUnit.name)
    }

    /**
     * Every state change in this class is written back through this method to the platform's name
     * map.
     */
    fun updateNameToAdUnitMap(name: String, adUnit: AdUnit2) {
        maxController.maxPlatform.updateAppOpenNameToAdUnitMap(name, adUnit)
    }
}
