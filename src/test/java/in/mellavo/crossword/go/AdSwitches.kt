package `in`.mellavo.crossword.go

import admon.mediation.AppSettings
import app.bridge.AppInfo

/**
 * For tests: the game's ad settings (AdmonBridge's, which the app hands to the ad SDK when Dart
 * starts the ads) with ad features that this game leaves off switched on, as a build of another
 * game would have them. Every other value is still the game's own (runtimes and experiments from
 * the files Dart saved, session info from Dart). Call before the app starts.
 */
class AdSwitches private constructor(
    private val game: AppSettings, private val on: Set<String>, private val otherGame: Int?,
) : AppSettings() {
    companion object {
        const val APP_OPEN = "appOpen"
        const val MULTI_MEDIATION = "belvaVo"
        const val SCREEN_TRANSITION = "screenTransition"
        const val RV_COOLDOWN_PAYERS = "rvCoolDownPayers"
        const val CONFIRMED_CLICK = "confirmedClick"
        const val AUTOMATION = "automation"
        const val ADS_ON_INACTIVITY = "adsOnInactivity"
        const val AUDIO = "audio"
        const val POST_BID = "dalvaVel"
        const val CUSTOM_ADAPTER = "customAdapter"
        const val MYSTERY_BOX = "mysteryBox"
        const val WORD_MASTER = "tallaRa"
        const val NO_ADS_PRICING = "zenteNor"
        const val LIMITED_AD_TYPES = "limitedAdTypesInit"

        /** [otherGame]: the game id of another game's build, whose data the ad SDK then uses. */
        fun turnOn(vararg switches: String, otherGame: Int? = null) {
            AppInfo.adsController.adConfig = AdSwitches(AppInfo.adsController.adConfig, switches.toSet(), otherGame)
        }
    }

    override fun featureAppOpenEnabled() = APP_OPEN in on || game.featureAppOpenEnabled()
    override fun featureBelvaVoEnabled() = MULTI_MEDIATION in on || game.featureBelvaVoEnabled()
    override fun featureScreenTransitionAdsEnabled() = SCREEN_TRANSITION in on || game.featureScreenTransitionAdsEnabled()
    override fun featureRVCoolDownPayersEnabled() = RV_COOLDOWN_PAYERS in on || game.featureRVCoolDownPayersEnabled()
    override fun featureConfirmedClickEnabled() = CONFIRMED_CLICK in on || game.featureConfirmedClickEnabled()
    override fun automationEnabled() = AUTOMATION in on || game.automationEnabled()
    override fun featureAdsOnInactivityEnabled() = ADS_ON_INACTIVITY in on || game.featureAdsOnInactivityEnabled()
    override fun featureAudioAdsEnabled() = AUDIO in on || game.featureAudioAdsEnabled()
    /** A game that plays audio ads names the screens that play them: here the puzzle screen. */
    override fun getAudioTriggerScreens() = if (AUDIO in on) arrayOf("puzzle") else game.getAudioTriggerScreens()
    override fun featureDalvaVelEnabled() = POST_BID in on || game.featureDalvaVelEnabled()
    override fun featureCustomAdapterEnabled() = CUSTOM_ADAPTER in on || game.featureCustomAdapterEnabled()
    override fun featureMysteryBoxEnabled() = MYSTERY_BOX in on || game.featureMysteryBoxEnabled()
    override fun featureTallaRaWithAdsEnabled() = WORD_MASTER in on || game.featureTallaRaWithAdsEnabled()
    override fun featureZenteNorEnabled() = NO_ADS_PRICING in on || game.featureZenteNorEnabled()
    override fun featureLimitedAdTypesInit() = LIMITED_AD_TYPES in on || game.featureLimitedAdTypesInit()

    // What the game's settings give.
    override fun getRuntime(key: String) = game.getRuntime(key)
    override fun gameId() = otherGame ?: game.gameId()
    override fun trackingId() = game.trackingId()
    override fun syncId() = game.syncId()
    override fun userHashParams() = game.userHashParams()
    override fun installTimestamp() = game.installTimestamp()
    override fun purchaseTimestamp() = game.purchaseTimestamp()
    override fun totalIAPAmount() = game.totalIAPAmount()
    override fun isSubscriber() = game.isSubscriber()
    override fun hasConsent() = game.hasConsent()
    override fun walletBalance() = game.walletBalance()
    override fun getExperimentVariant(category: String) = game.getExperimentVariant(category)
    override fun trackCounter(
        category: String, name: String, location: String, screen: String, reason: String,
        source: String, extra: String, value: String, preRoll: String
    ) = game.trackCounter(category, name, location, screen, reason, source, extra, value, preRoll)
    override fun logException(exception: Exception) = game.logException(exception)
    override fun userEmail() = game.userEmail()
    override fun testMode() = game.testMode()
    override fun countryCode() = game.countryCode()
    override fun mediationBannerEnabled() = game.mediationBannerEnabled()
    override fun featureMultipleBannerCachingEnabled() = game.featureMultipleBannerCachingEnabled()
    override fun featureSelectiveInitEnabled() = game.featureSelectiveInitEnabled()
    override fun featureForceClose() = game.featureForceClose()
    override fun featureITCachingV3Enabled() = game.featureITCachingV3Enabled()
    override fun featureEarlyCohortEnabled() = game.featureEarlyCohortEnabled()
    override fun featureUIDIntegration() = game.featureUIDIntegration()
    override fun featureRVCachingEnabled() = game.featureRVCachingEnabled()
    override fun featurePriceCeilingBannerEnabled() = game.featurePriceCeilingBannerEnabled()
}
