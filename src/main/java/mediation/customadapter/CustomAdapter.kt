/*
 * Keeps the state that picks and runs a custom adapter flow for each ad format: a lazily created
 * singleton holds consent, the three per-format variants, per-ad-unit load counters and the parsed
 * adapter config. loadCustomAdapterData is the entry point: it records consent and variants,
 * resolves a flow string per format from a runtime flag, and writes those strings onto the user
 * data. It then persists data and loads config, or starts the external waterfall, depending on
 * which flows are set. The isExternalFlowRunning checks and sendPSCustomAdapterTracking read those
 * flow strings, and setCustomAdapterConfig reads the stored variants, which stay -1 until
 * loadCustomAdapterData has run.
 */
package mediation.customadapter

import adapter.inmobi.ExternalFlowHandler
import admon.mediation.AdmonMediation as AdmonSdk
import app.adapter.config.AdapterConfig
import app.adapter.config.AppIdConfig
import app.adapter.config.ExternalFlowConfig
import app.health.FeatureHealth
import app.mediation2.MediationUserData
import app.net2.AdUtils
import app.net2.Logger2
import custom.adapter.CustomAdapterConfigLoader
import customadapter.config.CustomAdapterRuntimeConfig
import `in`.mellavo.admon.util.tracking.TrackingManager
import kotlinx.serialization.json.JsonObject

class CustomAdapter private constructor() {
    /**
     * Counts loads per ad unit id; a missing key reads as 0, and a reset removes the key instead
     * of storing 0.
     */
    private val loadCountsByAdUnit: MutableMap<String, Int> = mutableMapOf()
    val customAdapterRuntimes = CustomAdapterRuntimeConfig()
    val customAdapterUserData = MediationUserData()
    private var adapterConfig: AdapterConfig? = null

    /**
     * Written only through updateConsentStatus; the do-not-sell status is its negation.
     */
    var consentGranted = false
        private set
    /**
     * The three variants stay -1 until loadCustomAdapterData stores them, and
     * setCustomAdapterConfig passes whatever values are current into AdapterConfig.
     */
    var userBnVariant: Int = -1
        private set
    var userItVariant: Int = -1
        private set
    var userVideoVariant: Int = -1
        private set

    companion object {
        @Volatile private var sharedInstance: CustomAdapter? = null
        @get:JvmName("instance") val instance: CustomAdapter get() = getInstance()
        fun getInstance(): CustomAdapter {
            // Double-checked locking: the volatile field is read without a lock first, then
            // checked again inside the lock, so two threads racing the first call still share one
            // instance.
            return sharedInstance ?: synchronized(this) {
                sharedInstance ?: CustomAdapter().also { sharedInstance = it }
            }
        }
    }

    // Ad types: 1 = interstitial, 2 = banner, 3 = rewarded
    fun reportEligibility(adType: Int, flow: String, variant: Int) {
        val ad = AdUtils.getIdentifierForAdType(adType)
        // An empty flow means no flow was chosen for that format, so eligibility is reported as
        // failed with the runtime marker and the variant (variant 4 gives "4@"); a non-empty flow
        // reports true with two empty strings.
        val noFlow = flow.isEmpty()
        FeatureHealth.checkEligibility(
            "CustomAdapter_$ad",
            !noFlow,
            if (noFlow) "runtime_variant@" else "",
            if (noFlow) "${variant}@" else ""
        )
    }

    fun getLoadCountForAdUnit(adUnitId: String): Int {
        // Any failure while reading is logged and reported as a count of 0.
        return try {
            loadCountsByAdUnit[adUnitId] ?: 0
        } catch (e: Exception) {
            AdmonSdk.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: getLoadCountForAdUnit: error: $e"))
            0
        }
    }

    // Callers read these both as properties and as getX(): the properties' JVM getters carry other names.
    @get:JvmName("customAdapterAppIdConfigValue") val customAdapterAppIdConfig: AppIdConfig? get() = getCustomAdapterAppIdConfig()
    @get:JvmName("customAdapterExternalFlowWCConfigValue") val customAdapterExternalFlowWCConfig: ExternalFlowConfig? get() = getCustomAdapterExternalFlowWCConfig()
    @get:JvmName("doNotSellStatusValue") val doNotSellStatus: Boolean get() = getDoNotSellStatus()
    @get:JvmName("userConsentStatusValue") val userConsentStatus: Boolean get() = getUserConsentStatus()

    fun getCustomAdapterAppIdConfig(): AppIdConfig? {
        return adapterConfig?.getAppIdConfig()
    }

    fun getCustomAdapterExternalFlowWCConfig(): ExternalFlowConfig? {
        return adapterConfig?.getExternalFlowWCConfig()
    }

    fun getDoNotSellStatus(): Boolean {
        // Because consent starts false, this reads true until updateConsentStatus(true) is called.
        return !consentGranted
    }

    fun getIsAgeRestrictedUserStatus(): Boolean {
        // Always false, whatever the consent or config state.
        return false
    }

    fun getUserConsentStatus(): Boolean {
        return consentGranted
    }

    fun incRequestIdForAdUnit(maxAdUnitId: String) {
        customAdapterUserData.incrementRequestIdForAdUnit(maxAdUnitId)
    }

    fun incrementLoadCountForAdUnit(adUnitId: String) {
        try {
            // Read then write: the first call for a unit stores 1, the second stores 2.
            val loadCountForAdUnit = loadCountsByAdUnit[adUnitId] ?: 0
            loadCountsByAdUnit[adUnitId] = loadCountForAdUnit + 1
        } catch (e: Exception) {
            AdmonSdk.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: incrementLoadCountForAdUnit: error: $e"))
        }
    }

    fun isAnyExternalFlowLogicRunningForUser(): Boolean {
        // True when any format's flow equals exactly "external_flow"; the checks stop at the first
        // match.
        return isExternalFlowRunningForBanners() || isExternalFlowRunningForInterstitial()
                || isExternalFlowRunningForRewarded()
    }

    fun isAnyFlowLogicRunningForUser(): Boolean {
        // Any non-empty flow counts, including "external_flow", so this is true whenever
        // isAnyExternalFlowLogicRunningForUser is true.
        return customAdapterUserData.customAdapterFlowForBanners.isNotEmpty() || customAdapterUserData.customAdapterFlowForInterstitial.isNotEmpty()
                || customAdapterUserData.customAdapterFlowForRewarded.isNotEmpty()
    }

    fun getIsCustomAdapterConfigLoaded(): Boolean {
        // False while no config has been set through setCustomAdapterConfig.
        return adapterConfig?.isCustomAdapterConfigLoaded ?: false
    }

    fun isExternalFlowRunningForBanners(): Boolean {
        return "external_flow" == customAdapterUserData.customAdapterFlowForBanners
    }

    fun isExternalFlowRunningForInterstitial(): Boolean {
        return "external_flow" == customAdapterUserData.customAdapterFlowForInterstitial
    }

    fun isExternalFlowRunningForRewarded(): Boolean {
        return "external_flow" == customAdapterUserData.customAdapterFlowForRewarded
    }

    fun loadCustomAdapterData(appId: Int, env: String, userUpdated: Boolean, bnVariant: Int, itVariant: Int, videoVariant: Int, consentStatus: Boolean) {
        try {
            // Consent and variants are stored before anything else that could throw, so they keep
            // their new values even if a later step fails.
            updateConsentStatus(consentStatus)
            this.userBnVariant = bnVariant
            this.userItVariant = itVariant
            this.userVideoVariant = videoVariant
            val runtimeFlag = AdmonSdk.getInstance().admonConfig.getRuntime("admon_custom_adapter_flow_switch")
            customAdapterRuntimes.loadCustomAdapterRuntimes(runtimeFlag, bnVariant, itVariant, videoVariant)
            // The health check passes whether the runtime flag was non-empty, along with the flag
            // and the resolved runtimes.
            FeatureHealth.checkRuntime("CustomAdapter", runtimeFlag.isNotEmpty(), runtimeFlag, customAdapterRuntimes.toString())
            customAdapterUserData.loadCustomAdapterUserData(userUpdated)
            // The flow fields are assigned after loadCustomAdapterUserData, so these resolved
            // values are the ones left on the user data.
            customAdapterUserData.customAdapterFlowForBanners = customAdapterRuntimes.getFlowToUseForBanners(bnVariant)
            customAdapterUserData.customAdapterFlowForInterstitial = customAdapterRuntimes.getFlowToUseForInterstitials(itVariant)
            customAdapterUserData.customAdapterFlowForRewarded = customAdapterRuntimes.getFlowToUseForRewarded(videoVariant)
            reportEligibility(2, customAdapterUserData.customAdapterFlowForBanners, bnVariant)
            reportEligibility(1, customAdapterUserData.customAdapterFlowForInterstitial, itVariant)
            reportEligibility(3, customAdapterUserData.customAdapterFlowForRewarded, videoVariant)
            Logger2.d("customAdapter: ", "ECA: variants used: " + customAdapterUserData.customAdapterFlowForBanners + "::" + customAdapterUserData.customAdapterFlowForInterstitial + ":::" + customAdapterUserData.customAdapterFlowForRewarded)
            // Sampling rates use the same type codes as reportEligibility: 2 banner, 1
            // interstitial, 3 rewarded.
            customAdapterUserData.setExternalFlowSamplingRate(customAdapterRuntimes.getExternalFlowTrackingSamplingRate(2), 2)
            customAdapterUserData.setExternalFlowSamplingRate(customAdapterRuntimes.getExternalFlowTrackingSamplingRate(1), 1)
            customAdapterUserData.setExternalFlowSamplingRate(customAdapterRuntimes.getExternalFlowTrackingSamplingRate(3), 3)
            Logger2.d("customAdapter: ", "ECA: variants used: Checking status 1")
            // User data is saved and config is loaded from file only when at least one format has
            // a flow.
            if (isAnyFlowLogicRunningForUser()) {
                Logger2.d("customAdapter: ", "ECA: variants used: updating config")
                customAdapterUserData.saveCustomAdapterUserDataToFile()
                CustomAdapterConfigLoader.loadCustomAdapterConfigFromFile(appId, env)
            }
            // An external flow is also a non-empty flow, so by the time the waterfall starts, the
            // config-loading branch above has already run.
            if (isAnyExternalFlowLogicRunningForUser()) {
                Logger2.d("customAdapter: ", "ECA: variants used: starting waterfall")
                ExternalFlowHandler.getInstance().startExternalWaterFall()
            }
        } catch (e: Exception) {
            // Any exception is logged and the remaining steps are skipped; values set before the
            // failure remain.
            AdmonSdk.getInstance().admonConfig.logException(Exception(("mediation log: max: customAdapter: loadCustomAdapterData: error in loading the custom adapter data: $e")))
        }
    }

    fun onAppPause() {
        // Saves only when some format has a flow, which matches the condition used during loading.
        if (isAnyFlowLogicRunningForUser()) customAdapterUserData.saveCustomAdapterUserDataToFile()
    }

    fun resetLoadCountForAdUnit(adUnitId: String) {
        try {
            // After removal, getLoadCountForAdUnit returns 0 and the next increment stores 1.
            loadCountsByAdUnit.remove(adUnitId)
        } catch (e: Exception) {
            AdmonSdk.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: resetLoadCountForAdUnit: error: $e"))
        }
    }

    // Tracks only ad types that run the external flow and are selected for tracking
    fun sendPSCustomAdapterTracking(trackK: String, trackP: String, trackC: String, trackO: String, trackF: String, trackG: String, trackS: String) {
        if ("ps_custom_adapter" == trackK || "ps_custom_adapter_internal" == trackK || "ps_custom_adapter_external" == trackK) {
            // The placement maps to a format, with "w2e" meaning rewarded; an unknown placement
            // yields "", which never equals "external_flow", so nothing is tracked.
            val flow = when (trackP) {
                "banner" -> customAdapterUserData.customAdapterFlowForBanners
                "interstitial" -> customAdapterUserData.customAdapterFlowForInterstitial
                "w2e" -> customAdapterUserData.customAdapterFlowForRewarded
                else -> {
                    Logger2.d("Debug:", "mediation log: max: customAdapter: sendPSCustomAdapterTracking: adType: no match case found for: $trackP")
                    ""
                }
            }
            // Both the external flow and the per-placement sampling decision must hold before the
            // event is forwarded.
            if ("external_flow" == flow && customAdapterUserData.getShouldTrackExternalFlow(trackP)) TrackingManager.getInstance().track(trackK, trackP, trackC, trackO, trackF, trackG, trackS)
        } else {
            Logger2.d("Debug:", "mediation log: max: customAdapter: sendPSCustomAdapterTracking: no match case found for: $trackK")
        }
    }

    fun setCustomAdapterConfig(jsonObject: JsonObject) {
        // Replaces any earlier config, capturing the variants as they are at this moment.
        this.adapterConfig = AdapterConfig(jsonObject, userBnVariant, userItVariant, userVideoVariant)
    }

    fun updateConsentStatus(status: Boolean) {
        this.consentGranted = status
    }
}
