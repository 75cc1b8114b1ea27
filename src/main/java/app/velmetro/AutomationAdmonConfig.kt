/*
 * Layers automation overrides on top of a wrapped AppSettings. Each overriding getter checks
 * AdmonMediation.getInstance().isAutomationRunning on every call. While that flag is set, it reads
 * a string for a fixed or caller-supplied key from the AutomationData singleton, imported here as
 * AdmonSdk. A non-empty string wins and an empty one falls back to the wrapped config. Because
 * nothing is cached, stored values take effect on the next call and stop applying once the running
 * flag clears.
 */
package app.velmetro

import admon.mediation.AdmonMediation
import admon.mediation.AppSettings
import app.velmetro.AutomationData as AdmonSdk
import app.net2.AdUtils

/**
 * Wraps an [AppSettings]. While automation is running, values stored through the
 * automation server override the country code, user e-mail, payer status,
 * experiment variants and runtimes; everything else is delegated unchanged.
 */
class AutomationAdmonConfig(private val config: AppSettings) : AppSettings() {

    /**
     * Returns the wrapped instance itself, so callers holding it read the underlying values with
     * no automation override applied.
     */
    fun getAdmonConfig(): AppSettings = config

    override fun isSubscriber(): Boolean = config.isSubscriber()

    /**
     * The caller's key is used directly as the user-data key. This means experiment variants and
     * runtimes in getRuntime share one namespace in AutomationData.
     */
    override fun getExperimentVariant(key: String): Int {
        val mediation = AdmonMediation.getInstance()
        if (mediation.isAutomationRunning) {
            // The stored value is looked up twice, once to test and once to return. A value such
            // as "2" yields 2, while a non-numeric value makes toInt throw NumberFormatException,
            // which is not caught here.
            if (AdmonSdk.getInstance().getPrimitiveUserData(key).isNotEmpty()) {
                return AdmonSdk.getInstance().getPrimitiveUserData(key).toInt()
            }
        }
        return config.getExperimentVariant(key)
    }

    /**
     * Works like getExperimentVariant, but returns the stored string verbatim with no conversion.
     */
    override fun getRuntime(key: String): String {
        val mediation = AdmonMediation.getInstance()
        if (mediation.isAutomationRunning) {
            if (AdmonSdk.getInstance().getPrimitiveUserData(key).isNotEmpty()) {
                return AdmonSdk.getInstance().getPrimitiveUserData(key)
            }
        }
        return config.getRuntime(key)
    }

    /**
     * The override is read from the user-data key "countryCode", and an empty string there means
     * the wrapped config decides.
     */
    override fun countryCode(): String {
        val mediation = AdmonMediation.getInstance()
        if (mediation.isAutomationRunning) {
            val sdk = AdmonSdk.getInstance()
            val usrCountryCode = sdk.getPrimitiveUserData("countryCode")
            if (usrCountryCode.isNotEmpty()) return usrCountryCode
        }
        return config.countryCode()
    }

    /**
     * The override is read from the user-data key "userEmail" and is returned unchanged when
     * non-empty.
     */
    override fun userEmail(): String {
        val mediation = AdmonMediation.getInstance()
        if (mediation.isAutomationRunning) {
            if (AdmonSdk.getInstance().getPrimitiveUserData("userEmail").isNotEmpty()) {
                return AdmonSdk.getInstance().getPrimitiveUserData("userEmail")
            }
        }
        return config.userEmail()
    }

    /**
     * The install time is never overridden, even while automation runs.
     */
    override fun installTimestamp(): Long {
        return config.installTimestamp()
    }

    /**
     * Automation fakes payer state through the "payerStatus" key instead of storing a timestamp.
     */
    override fun purchaseTimestamp(): Long {
        val mediation = AdmonMediation.getInstance()
        if (mediation.isAutomationRunning) {
            if (AdmonSdk.getInstance().getPrimitiveUserData("payerStatus").isNotEmpty()) {
                // "1" yields AdUtils.getMidnightTimestamp(). Any other non-empty value, for
                // example "0" or "yes", yields 0, so only the exact string "1" counts as a payer.
                return if (AdmonSdk.getInstance().getPrimitiveUserData("payerStatus") == "1") AdUtils.getMidnightTimestamp() else 0
            }
        }
        return config.purchaseTimestamp()
    }

    override fun amazonBuild(): Boolean = config.amazonBuild()

    override fun logException(e: java.lang.Exception) {
        config.logException(e)
    }

    override fun trackingId(): String = config.trackingId()

    override fun testMode(): Boolean = config.testMode()

    override fun applicationId(): String = config.applicationId()

    override fun syncId(): String = config.syncId()

    override fun gameId(): Int = config.gameId()

    /**
     * Every argument is forwarded in the same order, with no automation handling.
     */
    override fun trackCounter(
        k: String,
        p: String,
        c: String,
        o: String,
        f: String,
        g: String,
        s: String,
        co: String,
        oid: String
    ) {
        config.trackCounter(k, p, c, o, f, g, s, co, oid)
    }

    override fun hasConsent(): Boolean = config.hasConsent()

    override fun walletBalance(): Int = config.walletBalance()

    override fun ralnoMex(): Boolean = config.ralnoMex()

    override fun featureRalnoMexEnabled(): Boolean = config.featureRalnoMexEnabled()

    override fun ralnoMexNumber(): Int = config.ralnoMexNumber()

    override fun installSource(): String = config.installSource()

    override fun userHashParams(): String = config.userHashParams()

    override fun featureSelectiveInitEnabled(): Boolean = config.featureSelectiveInitEnabled()

    override fun mediationBannerEnabled(): Boolean = config.mediationBannerEnabled()

    override fun mediationInterstitialEnabled(): Boolean = config.mediationInterstitialEnabled()

    override fun mediationRewardedVideoEnabled(): Boolean = config.mediationRewardedVideoEnabled()

    override fun mediationAppOpenEnabled(): Boolean = config.mediationAppOpenEnabled()

    override fun mediationBannerPlacementAtTop(): Boolean = config.mediationBannerPlacementAtTop()

    override fun featureDalvaVelEnabled(): Boolean = config.featureDalvaVelEnabled()

    override fun featureAudioAdsEnabled(): Boolean = config.featureAudioAdsEnabled()

    override fun featureRVCoolDownPayersEnabled(): Boolean = config.featureRVCoolDownPayersEnabled()

    override fun featureAppOpenEnabled(): Boolean = config.featureAppOpenEnabled()

    override fun totalIAPAmount(): Double = config.totalIAPAmount()

    override fun featureLimitedAdTypesInit(): Boolean = config.featureLimitedAdTypesInit()

    override fun automationEnabled(): Boolean = config.automationEnabled()

    override fun featureForceClose(): Boolean = config.featureForceClose()

    override fun featureUIDIntegration(): Boolean = config.featureUIDIntegration()

    /**
     * The wrapped config's Java-style getters are reached through Kotlin property syntax, so
     * getVideoLimit() and similar getters on it are called.
     */
    override fun getVideoLimit(): Int = config.videoLimit

    override fun getGameStatusToShowAppOpen(): Boolean = config.gameStatusToShowAppOpen

    override fun getAudioTriggerScreens(): Array<String> = config.audioTriggerScreens

    override fun getAudioContinueScreens(): Array<String> = config.audioContinueScreens

    override fun getAudioDiscontinuePopups(): Array<String> = config.audioDiscontinuePopups

    override fun featureEarlyCohortEnabled(): Boolean = config.featureEarlyCohortEnabled()

    override fun featureRalbeNor(): Boolean = config.featureRalbeNor()

    override fun featureReducedRewardedVideoEnabled(): Boolean = config.featureReducedRewardedVideoEnabled()

    override fun featureRVCachingEnabled(): Boolean = config.featureRVCachingEnabled()

    override fun featureAdSurfacingBannerEnabled(): Boolean = config.featureAdSurfacingBannerEnabled()

    override fun featureAdSurfacingVideoEnabled(): Boolean = config.featureAdSurfacingVideoEnabled()

    override fun featureAdSurfacingInterstitialEnabled(): Boolean = config.featureAdSurfacingInterstitialEnabled()

    override fun featureITCachingV3Enabled(): Boolean = config.featureITCachingV3Enabled()

    override fun featureMultipleBannerCachingEnabled(): Boolean = config.featureMultipleBannerCachingEnabled()

    override fun canShowCydaRaAds(): Boolean = config.canShowCydaRaAds()

    override fun featureAldaVel(): Boolean = config.featureAldaVel()

    override fun featureBelvaVoEnabled(): Boolean = config.featureBelvaVoEnabled()

    override fun featurePriceCeilingBannerEnabled(): Boolean = config.featurePriceCeilingBannerEnabled()
}
