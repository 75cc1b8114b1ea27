/*
 * Forwards every MAX SDK callback to the max controller of the mediation's single decision maker,
 * first turning each MaxAd into a MaxAdInfo. One object implements the banner, full-screen,
 * rewarded, revenue, review and request listener interfaces, so the same instance can be attached
 * to any MAX ad type. initialize needs an activity in ActivityHolder, and its completion callback
 * reaches the controller through handleInitialized. Each callback dereferences
 * singleMediationDecisionMaker and maxController with !!, so both must be set before any MAX event
 * arrives or a NullPointerException is thrown.
 */
package admon.mediation.max

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRequestListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdReviewListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.applovin.sdk.AppLovinSdkSettings

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation

import app.net2.AdUtils
import app.net2.GameConfig

object MaxAdapterListener : MaxAdViewAdListener, MaxAdListener, MaxRewardedAdListener, MaxAdRevenueListener, MaxAdReviewListener, MaxAdRequestListener {

    /**
     * Read once, when the object is first accessed, and used by both branches of initialize.
     */
    private val maxAppKey = GameConfig.maxAppKey()

    /**
     * The SDK configuration is ignored; only the fact that initialization finished is passed on.
     */
    private fun handleInitialized(appLovinSdkConfiguration: AppLovinSdkConfiguration) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onInitialized()
    }

    /**
     * The placement is the MAX placement when it is non-empty. Otherwise it is the name of the
     * mediation ad unit mapped to this ad unit id, or "" when no unit matches. For example, a null
     * placement with an unknown unit id yields "". A null network placement also becomes "", but a
     * null waterfall name stays null.
     */
    private fun toAdData(maxAd: MaxAd): MaxAdInfo {
        val placementName = if (maxAd.getPlacement().isNullOrEmpty()) {
            AdmonMediation.instance.mediation
                    .getAdUnitForAdUnitId(maxAd.getAdUnitId())
                    ?.name ?: ""
        } else {
            // Reached only when the check above saw a non-empty placement.
            maxAd.getPlacement()!!
        }
        return MaxAdInfo(
                maxAd.getFormat().getLabel(),
                maxAd.getAdUnitId(),
                maxAd.getNetworkName(),
                maxAd.getNetworkPlacement() ?: "",
                placementName,
                maxAd.getWaterfall()?.getName(),
                maxAd.getAdValue("encrypted_cpm"),
                maxAd.getAdReviewCreativeId(),
                maxAd.getRevenue(),
                maxAd.getSize().getWidth().toDouble(),
                maxAd.getSize().getHeight().toDouble(),
        )
    }

    fun hasUserConsent(): Boolean {
        return AppLovinPrivacySettings.hasUserConsent()
    }

    /**
     * Consent and do-not-sell are always set together as opposite values; revokeConsent sets the
     * reverse pair.
     */
    fun grantConsent() {
        AppLovinPrivacySettings.setHasUserConsent(true)
        AppLovinPrivacySettings.setDoNotSell(false)
    }

    fun revokeConsent() {
        AppLovinPrivacySettings.setHasUserConsent(false)
        AppLovinPrivacySettings.setDoNotSell(true)
    }

    fun isDoNotSell(): Boolean {
        return AppLovinPrivacySettings.isDoNotSell()
    }

    /**
     * The sync id is written only when the current identifier fails AdUtils.isValidString, so an
     * identifier that is already set is kept and repeated calls do not replace it.
     */
    fun updateUserIdentifier(syncId: String) {
        if (!AdUtils.isValidString(AppLovinSdk.getInstance(ActivityHolder.instance.activity).settings.userIdentifier)) {
            AppLovinSdk.getInstance(ActivityHolder.instance.activity).settings.userIdentifier = syncId
        }
    }

    /**
     * Verbose logging and the creative debugger both follow testMode. A null or empty list builds
     * the configuration without ad unit ids; otherwise the list is passed to setAdUnitIds.
     */
    fun initialize(adNotNull: List<String>?) {
        val settings: AppLovinSdkSettings = AppLovinSdk.getInstance(ActivityHolder.instance.activity!!).settings
        settings.setVerboseLogging(AdmonMediation.instance.admonConfig.testMode())
        AppLovinSdk.getInstance(ActivityHolder.instance.activity!!).settings.setCreativeDebuggerEnabled(AdmonMediation.instance.admonConfig.testMode())

        val initConfig = if (adNotNull.isNullOrEmpty()) {
            AppLovinSdkInitializationConfiguration.builder(maxAppKey)
                    .setMediationProvider("max")
                    .build()
        } else {
            AppLovinSdkInitializationConfiguration.builder(maxAppKey)
                    .setMediationProvider("max")
                    .setAdUnitIds(adNotNull)
                    .build()
        }
        // The callback receives the AppLovinSdkConfiguration and hands it to handleInitialized,
        // which only signals the controller.
        AppLovinSdk.getInstance(ActivityHolder.instance.activity!!).initialize(initConfig) {
            handleInitialized(it)
        }
    }

    fun showMediationDebugger() {
        AppLovinSdk.getInstance(ActivityHolder.instance.activity).showMediationDebugger()
    }

    /**
     * This and the following callbacks that receive a MaxAd convert it with toAdData and forward
     * the result unchanged.
     */
    override fun onAdClicked(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdClicked(
                toAdData(maxAd))
    }

    override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdDisplayFailed(
                toAdData(maxAd), error.getMessage())
    }

    override fun onAdDisplayed(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdDisplayed(
                toAdData(maxAd))
    }

    override fun onAdHidden(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdHidden(
                toAdData(maxAd))
    }

    /**
     * No MaxAd exists for a failed load, so only the unit id, the error message and the waterfall
     * name (possibly null) are forwarded.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdLoadFailed(
                adUnitId, error.getMessage(), error.getWaterfall()?.getName())
    }

    override fun onAdLoaded(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdLoaded(
                toAdData(maxAd))
    }

    override fun onCreativeIdGenerated(creativeId: String, maxAd: MaxAd) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onCreativeIdGenerated(creativeId, toAdData(maxAd))
    }

    /**
     * The MaxReward is not forwarded; the controller receives only the ad data.
     */
    override fun onUserRewarded(maxAd: MaxAd, reward: MaxReward) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onUserRewarded(toAdData(maxAd))
    }

    override fun onAdRevenuePaid(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdRevenuePaid(
                toAdData(maxAd))
    }

    override fun onAdCollapsed(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdCollapsed(
                toAdData(maxAd))
    }

    override fun onAdExpanded(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdExpanded(
                toAdData(maxAd))
    }

    /**
     * Forwards only the ad unit id, because no ad exists yet when a request starts.
     */
    override fun onAdRequestStarted(adUnitId: String) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdRequestStarted(adUnitId)
    }
}
