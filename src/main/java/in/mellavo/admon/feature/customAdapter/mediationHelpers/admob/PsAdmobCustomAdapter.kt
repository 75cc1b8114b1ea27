/*
 * Registers as a Google Mobile Ads mediation adapter and routes each banner, interstitial and
 * rewarded load to a new wrapper of the matching type. A companion object holds one
 * CustomAdapterBridge per process, with a separate flag for whether its initialize has been run
 * with an Activity. The wrappers read both and call initializeEventManager when either is missing,
 * so initialize or any load path can create the bridge, whichever runs first. Load exceptions that
 * escape a wrapper are logged through AdmonMediation and reported to the load callback as an
 * internal error.
 */
package `in`.mellavo.admon.feature.customAdapter.mediationHelpers.admob

import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration

import admon.mediation.AdmonMediation

import mediation.customadapter.CustomAdapterBridge

import app.net2.Logger2

class PsAdmobCustomAdapter: Adapter() {

    companion object {
        @Volatile
        private var ecaEventManager: CustomAdapterBridge? = null

        /**
         * Set only after the bridge's initialize has been called with an Activity, and never reset
         * to false.
         */
        @Volatile
        private var ecaEventManagerInitialized = false

        @JvmStatic
        fun getEcaEventManager(): CustomAdapterBridge? {
            return ecaEventManager
        }

        @JvmStatic
        fun isEcaEventManagerInitialized(): Boolean {
            return ecaEventManagerInitialized
        }

        @JvmStatic
        fun initializeEventManager(context: Context?) {
            Logger2.d("customAdapter: ", "AdMob Custom Adapter: Initializing event manager")
            // Double-checked locking. The outer check skips the lock once the bridge exists and is
            // initialized, and the inner check stops two racing callers from each creating one.
            if (ecaEventManager == null || !ecaEventManagerInitialized) {
                // Locks on the companion object, so concurrent calls from initialize and from the
                // wrappers' loadAd run this block one at a time.
                synchronized(this) {
                    if (ecaEventManager == null) {
                        ecaEventManager = CustomAdapterBridge()
                    }
                    // The bridge is stored before its initialize runs. It stays stored even
                    // when context is null or not an Activity, and a later call with an
                    // Activity runs its initialize.
                    if (!ecaEventManagerInitialized && context != null) {
                        // The as? cast yields null instead of throwing when the context is not an
                        // Activity.
                        val activity = context as? Activity
                        if (activity != null) {
                            ecaEventManager?.initialize(activity)
                            // Set only after initialize returns. If initialize throws, the flag
                            // stays false and a later call retries on the same bridge.
                            ecaEventManagerInitialized = true
                        }

                    }
                }
            }
        }
    }

    /**
     * Both version methods report 1.0.0 as fixed values.
     */
    override fun getSDKVersionInfo(): VersionInfo {
        return VersionInfo(1, 0, 0)
    }
    override fun getVersionInfo(): VersionInfo {
        return VersionInfo(1, 0, 0)
    }
    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        try {
            Logger2.d("customAdapter: ", "AdMob Custom Adapter: Initializing")
            initializeEventManager(context)

            // Tests only that the bridge exists. Success is therefore reported even when the
            // context was not an Activity and the bridge's initialize did not run. Once
            // initializeEventManager returns normally, the bridge is not null, because nothing
            // resets it.
            if (ecaEventManager != null) {
                Logger2.d("customAdapter: ", "AdMob Custom Adapter: Initialization succeeded")
                initializationCompleteCallback.onInitializationSucceeded()
            } else {
                Logger2.d("customAdapter: ", "AdMob Custom Adapter: Initialization failed - ECA manager null")
                initializationCompleteCallback.onInitializationFailed("Failed to initialize ECA Event Manager")
            }
        } catch (e: Exception) {
            Logger2.d("customAdapter: ", "AdMob Custom Adapter: Initialization failed with exception: ${e.message}")
            AdmonMediation.getInstance().admonConfig.logException(e)
            initializationCompleteCallback.onInitializationFailed("Admon SDK initialization failed: ${e.message}")
        }
    }

    override fun loadBannerAd(
        bannerConfig: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        Logger2.d("customAdapter: ", "AdMob Custom Adapter: loadBannerAd started")
        Logger2.d("customAdapter: ", "AdMob Custom Adapter: Server parameters: ${bannerConfig.serverParameters}")

        // Read only for logging; BannerAdWrapper reads the same keys again itself.
        val label = bannerConfig.serverParameters.getString("label") ?: ""
        val adUnit = bannerConfig.serverParameters.getString("parameter") ?: ""
        Logger2.d("customAdapter: ", "AdMob Custom Adapter: Banner - Label: $label, AdUnit: $adUnit")

        try {
            val bannerWrapper = BannerAdWrapper(bannerConfig, callback)
            bannerWrapper.loadAd()
            Logger2.d("customAdapter: ", "AdMob Custom Adapter: loadBannerAd initiated successfully")
        } catch (e: Exception) {
            Logger2.d("customAdapter: ", "AdMob Custom Adapter: loadBannerAd failed with exception: ${e.message}")
            AdmonMediation.getInstance().admonConfig.logException(e)
            callback.onFailure(
                AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Failed to load banner ad: ${e.message}", "ADMON")
            )
        }
    }

    override fun loadInterstitialAd(
        interstitialConfig: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        // As in loadBannerAd, label and adUnit here only feed the log line.
        val label = interstitialConfig.serverParameters.getString("label") ?: ""
        val adUnit = interstitialConfig.serverParameters.getString("parameter") ?: ""
        Logger2.d("customAdapter: ", "AdMob Custom Adapter: loadInterstitialAd - Label: $label, AdUnit: $adUnit")

        try {
            val interstitialAdWrapper = InterstitialAdWrapper(interstitialConfig, callback)
            interstitialAdWrapper.loadAd()
            Logger2.d("customAdapter: ", "AdMob Custom Adapter: loadInterstitialAd initiated successfully")
        } catch (e: Exception) {
            Logger2.d("customAdapter: ", "AdMob Custom Adapter: loadInterstitialAd failed with exception: ${e.message}")
            AdmonMediation.getInstance().admonConfig.logException(e)
            callback.onFailure(
                AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Failed to load interstitial ad: ${e.message}", "ADMON")
            )
        }
    }

    override fun loadRewardedAd(
        rewardedConfig: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        Logger2.d("customAdapter: ", "AdMob Custom Adapter: loadRewardedAd started")
        Logger2.d("customAdapter: ", "AdMob Custom Adapter: Server parameters: ${rewardedConfig.serverParameters}")

        val label = rewardedConfig.serverParameters.getString("label") ?: ""
        val adUnit = rewardedConfig.serverParameters.getString("parameter") ?: ""
        Logger2.d("customAdapter: ", "AdMob Custom Adapter: Rewarded - Label: $label, AdUnit: $adUnit")

        try {
            // RewardedAdWrapper reads the server parameters again and reports its own failures,
            // including an empty ad unit, through the same callback.
            val rewardedAdWrapper = RewardedAdWrapper(rewardedConfig, callback)
            rewardedAdWrapper.loadAd()
            Logger2.d("customAdapter: ", "AdMob Custom Adapter: loadRewardedAd initiated successfully")
        } catch (e: Exception) {
            Logger2.d("customAdapter: ", "AdMob Custom Adapter: loadRewardedAd failed with exception: ${e.message}")
            AdmonMediation.getInstance().admonConfig.logException(e)
            callback.onFailure(
                AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Failed to load rewarded ad: ${e.message}", "ADMON")
            )
        }
    }

}
