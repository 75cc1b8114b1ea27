/*
 * Connects the AppLovin MAX SDK to the app's interstitial and rewarded controllers and to the
 * revenue mediator. Each listener maps the SDK's ad unit id to an ad unit through
 * DecisionMaker.instance and forwards the event by unit name. Events whose id cannot be mapped are
 * dropped. The interstitial and revenue listeners are cached in companion fields, so every later
 * caller shares the instance built for the first caller. Rewarded listeners are built fresh on
 * each call. initializeMaxSdk configures the SDK settings and starts initialization through
 * TaskScheduler.launchIO. Only the SDK's completion callback marks the manager initialized and
 * notifies MaxInitCallback.
 */
package mediation.max2

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import ads.decision.DecisionMaker
import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.GameConfig
import app.net2.Logger2 as Logger
import app.net2.TaskScheduler
import ads.data.AdData2
import mediation.InterstitialController
import mediation.rewarded.RewardedController

class MaxMediationManager {
    /**
     * Set to true only in onSdkInitComplete. It stays false while the SDK is still initializing,
     * and also when initializeMaxSdk returned false because no activity was held.
     */
    private var initialized = false

    companion object {
        /**
         * Built once by getInterstitialAdListener and bound to the controller passed on that first
         * call. Later calls get this same listener even if they pass a different controller.
         */
        var interstitialListener : MaxAdListener? = null
        /**
         * Built once by getRevenueListener and bound to the first MaxMediator passed in.
         */
        var revenueListener : MaxAdRevenueListener? = null

        fun getInterstitialAdListener(
            interstitialController: InterstitialController
        ): MaxAdListener {

            if(interstitialListener == null) {
                interstitialListener = object: MaxAdListener {
                    override fun onAdLoaded(ad: MaxAd) {
                        try {
                            Logger.d("BelvaVo:", "max: interstitial: onAdLoaded")
                            val adInfo = getAdInfoFromAdObj(ad)
                            // For an ad unit id that DecisionMaker does not know, this returns
                            // without calling the controller. The details built above are then
                            // discarded.
                            val adUnit2 = DecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                            // Passes the revenue the SDK reports for the loaded ad along with its
                            // details.
                            interstitialController.onAdLoaded(adUnit2.name, adInfo, ad.revenue)
                        } catch (e: Exception) {
                            // Exceptions from the lookup or the controller are logged through the
                            // admon config and do not propagate back into the SDK callback.
                            AdmonMediation.instance.admonConfig.logException(e)
                        }
                    }

                    override fun onAdDisplayed(ad: MaxAd) {
                        try {
                            Logger.d("BelvaVo:", "max: interstitial: onAdDisplayed")
                            val adInfo = getAdInfoFromAdObj(ad)
                            val adUnit2 = DecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                            // A display is reported to the controller as an impression, with the
                            // same details and revenue as a load.
                            interstitialController.onAdImpression(adUnit2.name, adInfo, ad.revenue)
                        } catch (e: Exception) {
                            AdmonMediation.instance.admonConfig.logException(e)
                        }
                    }

                    override fun onAdHidden(ad: MaxAd) {
                        try {
                            Logger.d("BelvaVo:", "max: interstitial: onAdHidden")
                            val adUnit2 = DecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                            // Hiding the ad is reported as a close, and no ad details are built
                            // for it.
                            interstitialController.onAdClosed(adUnit2.name)
                        } catch (e: Exception) {
                            AdmonMediation.instance.admonConfig.logException(e)
                        }
                    }

                    override fun onAdClicked(ad: MaxAd) {
                        Logger.d("BelvaVo:", "max: interstitial: onAdClicked")
                        val adUnit2 = DecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                        interstitialController.onAdClicked(adUnit2.name)
                    }

                    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                        try {
                            // The lookup runs before logging, so load failures for unknown ids are
                            // not logged at all.
                            val adUnit2 = DecisionMaker.instance.getAdUnitForAdUnitId(adUnitId) ?: return
                            Logger.d(
                                "BelvaVo:",
                                "max: interstitial: onAdFailedToLoad: " + adUnit2.name + " error: " + error.message
                            )
                            interstitialController.onAdFailedToLoad(adUnit2.name, error.message)
                        } catch (e: Exception) {
                            AdmonMediation.instance.admonConfig.logException(e)
                        }
                    }

                    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                        try {
                            Logger.d(
                                "BelvaVo:",
                                "max: interstitial: onAdFailedToShowFullScreenContent: " + error.message
                            )
                            // Here the error is logged before the lookup, so display failures
                            // still reach the log even when the id is unknown.
                            val adUnit2 = DecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                            interstitialController.onAdDisplayFailed(adUnit2.name, error.message)
                        } catch (e: Exception) {
                            AdmonMediation.instance.admonConfig.logException(e)
                        }
                    }
                }
            }
            // The value is non-null at this point because the branch above assigns it whenever it
            // is null.
            return interstitialListener!!
        }

        fun getRevenueListener(maxAds: MaxMediator): MaxAdRevenueListener {
            if(revenueListener == null){
                // This is a SAM-converted lambda, so the labeled return below exits only the
                // lambda.
                revenueListener = MaxAdRevenueListener { maxAd ->
                    var serverSidePayload = ""
                    try {
                        serverSidePayload = maxAd.getAdValue("encrypted_cpm", "")
                    } catch (e: Exception) {
                    }
                    // With an encrypted_cpm value present, that value is sent and approx stays
                    // false. With none, or if the lookup throws, the revenue string is sent and
                    // approx becomes true.
                    var approx = false
                    // Without an encrypted CPM the plain revenue is reported as an approximation
                    if (serverSidePayload.isEmpty()) {
                        serverSidePayload = AdUtils.toNonScientificString(maxAd.revenue)
                        approx = true
                    }

                    // AdUnitRevenueListener is given a fixed name, but this shared listener
                    // resolves the name per ad from its unit id. An unknown id drops the event
                    // even though the payload has already been computed.
                    val adUnit = DecisionMaker.instance.getAdUnitForAdUnitId(maxAd.adUnitId) ?: return@MaxAdRevenueListener
                    maxAds.onRevenuePaid(
                        adUnit.name,
                        maxAd.revenue,
                        approx,
                        serverSidePayload,
                        maxAd.format.label,
                        maxAd.networkName
                    )
                }
            }

            return revenueListener!!
        }

        /**
         * Nothing is cached here: each call returns a new listener tied to the given controller.
         */
        fun getRewardedAdListener(rewardedController: RewardedController): MaxRewardedAdListener {
            return object: MaxRewardedAdListener {
                override fun onAdLoaded(ad: MaxAd) {
                    try {
                        Logger.d("BelvaVo:", "max: rewarded: onAdLoaded")
                        val adInfo = getAdInfoFromAdObj(ad)
                        val adUnit = DecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                        rewardedController.onAdLoaded(adUnit.name, adInfo, ad.revenue)
                    } catch (e: Exception) {
                        AdmonMediation.instance.admonConfig.logException(e)
                    }
                }

                override fun onAdDisplayed(ad: MaxAd) {
                    try {
                        Logger.d("BelvaVo:", "max: rewarded: onAdDisplayed")
                        val adInfo = getAdInfoFromAdObj(ad)
                        val adUnit = DecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                        rewardedController.onAdImpression(adUnit.name, adInfo, ad.revenue)
                    } catch (e: Exception) {
                        AdmonMediation.instance.admonConfig.logException(e)
                    }
                }

                override fun onAdHidden(ad: MaxAd) {
                    try {
                        Logger.d("BelvaVo:", "max: rewarded: onAdHidden")
                        val adUnit = DecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                        rewardedController.onAdClosed(adUnit.name)
                    } catch (e: Exception) {
                        AdmonMediation.instance.admonConfig.logException(e)
                    }
                }

                override fun onAdClicked(ad: MaxAd) {
                    Logger.d("BelvaVo:", "max: rewarded: onAdClicked")
                    val adUnit = DecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                    rewardedController.onAdClicked(adUnit.name)
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    try {
                        val adUnit = DecisionMaker.instance.getAdUnitForAdUnitId(adUnitId) ?: return
                        Logger.d(
                            "BelvaVo:", "max: rewarded: onAdFailedToLoad: " + adUnit.name + " error: " + error.message
                        )
                        rewardedController.onAdFailedToLoad(adUnit.name, error.message)
                    } catch (e: Exception) {
                        AdmonMediation.instance.admonConfig.logException(e)
                    }
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    try {
                        Logger.d(
                            "BelvaVo:",
                            "max: rewarded: onAdFailedToShowFullScreenContent: " + error.message
                        )
                        val adUnit = DecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                        rewardedController.onAdDisplayFailed(adUnit.name, error.message)
                    } catch (e: Exception) {
                        AdmonMediation.instance.admonConfig.logException(e)
                    }
                }

                override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                    Logger.d("BelvaVo:", "max: rewarded: onUserRewarded")
                    val adUnit = DecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                    // Only the unit name is forwarded; the MaxReward passed in is not used.
                    rewardedController.onUserEarnedReward(adUnit.name)
                }
            }
        }

        /**
         * Sets the manager's flag before notifying the callback, so initializationStatus already
         * reads true when MaxInitCallback.onInitialized runs.
         */
        private fun onSdkInitComplete(manager: MaxMediationManager, initCallback: MaxInitCallback, sdkConfiguration: AppLovinSdkConfiguration) {
            manager.initialized = true
            Logger.d("BelvaVo:", "AppLovin Max SDK Init complete, sending Init complete callback")
            Logger.d("BelvaVo:", "AppLovin Max SDK Init complete, sdkConfig: $sdkConfiguration")
            initCallback.onInitialized()
        }

        /**
         * Copies the network name, placement, creative id and waterfall name into a fresh AdData2,
         * but only when they are non-blank. Null or blank values leave AdData2's own defaults in
         * place.
         */
        fun getAdInfoFromAdObj(ad: MaxAd): AdData2 {
            val adInfo = AdData2()

            if (!ad.networkName.isNullOrBlank()) {
                adInfo.networkName = ad.networkName
            }

            if (!ad.networkPlacement.isNullOrBlank()) {
                adInfo.networkPlacement = ad.networkPlacement
            }

            if (!ad.creativeId.isNullOrBlank()) {
                adInfo.creativeId = ad.creativeId
            }

            // The waterfall can be null, so its name is read only after this check.
            if (ad.waterfall != null) {
                if (!ad.waterfall.name.isNullOrBlank()) {
                    adInfo.waterfallName = ad.waterfall.name
                }
            }

            return adInfo
        }
    }

    val initializationStatus: Boolean
        get() {
            return initialized
        }

    /**
     * Returns true as soon as initialization has been scheduled, not when it finishes; completion
     * is reported later through onSdkInitComplete. Returns false only when no activity is held,
     * and in that case no settings are touched.
     */
    fun initializeMaxSdk(maxInitCallback: MaxInitCallback, userId: String): Boolean {
        val activity: Activity = ActivityHolder.instance.activity ?: return false
        val maxSdkKey: String = GameConfig.maxAppKey()
        val initConfig = AppLovinSdkInitializationConfiguration.builder(
            maxSdkKey, ActivityHolder.instance.activity!!
        ).setMediationProvider("max").build()
        val settings2 = AppLovinSdk.getInstance(activity).settings
        // An empty userId leaves the user identifier as the SDK already has it.
        if (userId.isNotEmpty()) {
            settings2.userIdentifier = userId
        }

        // The creative debugger is always turned off here, and verbose logging is turned on only
        // in test mode.
        settings2.isCreativeDebuggerEnabled = false

        if (AdmonMediation.instance.admonConfig.testMode()) {
            settings2.setVerboseLogging(true)
        }

        // All settings are applied above, before initialize is called inside the launched task.
        // The completion lambda passes this manager so that onSdkInitComplete can set its flag.
        TaskScheduler.launchIO {
            AppLovinSdk.getInstance(activity).initialize(initConfig) { sdkConfiguration ->
                onSdkInitComplete(
                    this@MaxMediationManager,
                    maxInitCallback,
                    sdkConfiguration
                )
            }
        }

        return true
    }

    /**
     * Maps one flag onto two AppLovin privacy settings. Consent true means has-consent true and
     * do-not-sell false, and consent false means the reverse. Exceptions are only logged, so if
     * the second call fails, the first setting stays applied.
     */
    fun setConsentStatus(userConsent: Boolean) {
        try {
            Logger.d(
                "BelvaVo:",
                "maxFunctionality: setting user consent status to max. "
            )
            AppLovinPrivacySettings.setHasUserConsent(
                userConsent,
                ActivityHolder.instance.activity
            )
            AppLovinPrivacySettings.setDoNotSell(
                !userConsent,
                ActivityHolder.instance.activity
            )
        } catch (e: Exception) {
            Logger.e(
                "BelvaVo:",
                "Exception occurred",
                e
            )
        }
    }

    fun showMediationDebugger() {
        // Does nothing when no activity is held.
        val activity: Activity = ActivityHolder.instance.activity ?: return
        AppLovinSdk.getInstance(activity).showMediationDebugger()
    }
}
