package app.data

import admon.mediation.AdmonMediation
import adconfig.AdUnitConfig
import adconfig.UserConfig
import app.net2.AdUtils
import app.net2.FileAccess
import app.net2.Logger2
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

/**
 * The mediation state of this game: the config picked for the session (userConfig, adUnitConfig)
 * and the values kept across sessions in "<gameId>-mediationData.json" (the RemoteConfig content).
 */
class MediationData {

    private val store = RemoteConfig()

    val userConfig: UserConfig
        get() = store.userConfig

    val adUnitConfig: AdUnitConfig
        get() = store.adUnitConfig

    private fun dataFileName(): String {
        return "${AdmonMediation.instance.admonConfig.gameId()}-mediationData.json"
    }

    /**
     * Loads the saved values; a missing or unreadable file leaves the defaults.
     */
    fun initialize() {
        try {
            val content = FileAccess.readFile(dataFileName())
            if (AdUtils.isValidString(content)) {
                store.parseJson(Json.parseToJsonElement(content).jsonObject)
            }
        } catch (e: Exception) {
            Logger2.e("Data:", "MediationData: Could not load mediation data", e)
        }
    }

    fun saveData() {
        try {
            FileAccess.writeFile(dataFileName(), store.toJson().toString())
        } catch (e: Exception) {
            Logger2.e("Data:", "MediationData: Could not save mediation data", e)
        }
    }

    /** The time (seconds) the admon config was last downloaded, -1 if never. */
    fun getRuntimeDownloadTime(): Long = store.runtimeDownloadTime

    fun setRuntimeDownloadTime() {
        store.runtimeDownloadTime = AdUtils.getCurrentTimestamp()
    }

    /** Where the game was when it went to the background (read by the app-open ad). */
    fun getScreenAfterAppPause(): String = store.surfacingAppOpenData.getScreenAfterAppPause()

    fun setScreenAfterAppPause(screen: String) {
        store.surfacingAppOpenData.setScreenAfterAppPause(screen)
    }

    var screenAfterAppPause: String
        @JvmName("screenAfterAppPauseValue") get() = getScreenAfterAppPause()
        @JvmName("screenAfterAppPauseUpdate") set(value) = setScreenAfterAppPause(value)

    var bannerVariant: Int
        get() = userConfig.bannerVariant
        set(value) { userConfig.bannerVariant = value }
    var interstitialVariant: Int
        get() = userConfig.interstitialVariant
        set(value) { userConfig.interstitialVariant = value }
    var videoVariant: Int
        get() = userConfig.videoVariant
        set(value) { userConfig.videoVariant = value }
    var appOpenVariant: Int
        get() = userConfig.appOpenVariant
        set(value) { userConfig.appOpenVariant = value }

    var bannerUserType: String
        get() = userConfig.bannerUserType
        set(value) { userConfig.bannerUserType = value }
    var interstitialUserType: String
        get() = userConfig.interstitialUserType
        set(value) { userConfig.interstitialUserType = value }
    var videoUserType: String
        get() = userConfig.videoUserType
        set(value) { userConfig.videoUserType = value }
    var appOpenUserType: String
        get() = userConfig.appOpenUserType
        set(value) { userConfig.appOpenUserType = value }

    var bannerAdUnit: List<String>
        get() = adUnitConfig.bannerAdUnit
        set(value) { adUnitConfig.bannerAdUnit = value.toMutableList() }
    var interstitialAdUnit: List<String>
        get() = adUnitConfig.interstitialAdUnit
        set(value) { adUnitConfig.interstitialAdUnit = value.toMutableList() }
    var rvBackfillAdUnit: List<String>
        get() = adUnitConfig.rvBackfillAdUnit
        set(value) { adUnitConfig.rvBackfillAdUnit = value.toMutableList() }
    var videoAdUnit: List<String>
        get() = adUnitConfig.videoAdUnit
        set(value) { adUnitConfig.videoAdUnit = value.toMutableList() }
    var appOpenAdUnit: List<String>
        get() = adUnitConfig.appOpenAdUnit
        set(value) { adUnitConfig.appOpenAdUnit = value.toMutableList() }

    var dsModelFirstPayerPrediction: Double
        get() = store.rvCoolDownPayersData.dsModelFirstPayerPrediction
        set(value) { store.rvCoolDownPayersData.dsModelFirstPayerPrediction = value }
    var dsModelCurrentPayerPrediction: Double
        get() = store.rvCoolDownPayersData.dsModelCurrentPayerPrediction
        set(value) { store.rvCoolDownPayersData.dsModelCurrentPayerPrediction = value }
    var rvCoolDownPayersTrackingFlag: Int
        get() = store.rvCoolDownPayersData.rvCoolDownPayersTrackingFlag
        set(value) { store.rvCoolDownPayersData.rvCoolDownPayersTrackingFlag = value }
    var rvCoolDownPayersTrackingFraction: Double
        get() = store.rvCoolDownPayersData.rvCoolDownPayersTrackingFraction
        set(value) { store.rvCoolDownPayersData.rvCoolDownPayersTrackingFraction = value }

    var appOpenPuzzleGap: Int
        get() = store.surfacingAppOpenData.getAppOpenPuzzleGap()
        set(value) = store.surfacingAppOpenData.setAppOpenPuzzleGap(value)
    var appOpenTrackingFlag: Int
        get() = store.surfacingAppOpenData.getAppOpenTrackingFlag()
        set(value) = store.surfacingAppOpenData.setAppOpenTrackingFlag(value)
    var appOpenTrackingFraction: Double
        get() = store.surfacingAppOpenData.getAppOpenTrackingFraction()
        set(value) = store.surfacingAppOpenData.setAppOpenTrackingFraction(value)

    /** One puzzle less to wait before the next app-open ad. */
    fun decAppOpenPuzzleGap() {
        if (appOpenPuzzleGap > 0) {
            appOpenPuzzleGap -= 1
        }
    }
}
