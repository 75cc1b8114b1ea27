/*
 * Routes interstitial load and show requests to per-unit models and relays the models' lifecycle
 * callbacks to the ads manager. Units that the manager reports as preload units get a
 * PreloadInterstitialController, whose load is handed to the default scheduler. Other units get an
 * AdmobInterstitial, which is loaded inline. Both kinds of model are created lazily, keyed by unit
 * name, and reused. A unit therefore has to go through loadInterstitialAd before showAd can find a
 * model for it.
 */
package app.ads.interstitial

import ads.data.AdData2
import admob.AdmobAdsManager
import admon.model.AdUnitData
import app.net2.Logger2
import app.net2.TaskScheduler
import ads.interstitial2.PreloadInterstitialController

class AdmobInterstitialController(val admobAds: AdmobAdsManager) {

    /**
     * Keyed by ad unit name and never pruned here, so repeated loads of one unit reuse the same
     * model instance.
     */
    private val interstitialAds = mutableMapOf<String, AdmobInterstitial>()
    private val preloadAds = mutableMapOf<String, PreloadInterstitialController>()

    /**
     * Returns true once the load call is dispatched, not once an ad is ready; readiness arrives
     * later through onAdLoaded or onAdFailedToLoad. It returns false only when an exception is
     * thrown while dispatching.
     */
    fun loadInterstitialAd(adUnit: AdUnitData, requestReason: String): Boolean {
        Logger2.d("BelvaVo:", "admob: interstitial: sending load call: ${adUnit.name}")
        try {
            if(admobAds.isPreloadAdUnit(adUnit.name)) {
                val preloadInterModel = preloadAds.getOrPut(adUnit.name) {
                    PreloadInterstitialController(this, adUnit.name)
                }
                // The preload load is passed to the scheduler rather than run inline, so this
                // method returns before that load starts.
                TaskScheduler.launchDefault({
                    preloadInterModel.loadInterstitialAd(requestReason)
                })
            } else {
                val interstitial = interstitialAds.getOrPut(adUnit.name) {
                    AdmobInterstitial(this, adUnit.name)
                }
                interstitial.loadInterstitialAd(adUnit)
            }
            return true
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
        return false
    }

    fun onAdClicked(adUnitName: String) {
        admobAds.onAdClicked(adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        admobAds.onAdClosed(adUnitName)
        // After any unit closes, each preload model that has not yet sent its first request is
        // started with the reason "initial_request".
        for(key in preloadAds.keys) {
            val preloadInterstitialModel: PreloadInterstitialController? = preloadAds[key]
            if (preloadInterstitialModel != null && !preloadInterstitialModel.initialLoadRequestSent) {
                TaskScheduler.launchDefault({
                    preloadInterstitialModel.loadInterstitialAd("initial_request")
                })
            }
        }
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        admobAds.onAdDisplayFailed(adUnitName, errorString)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        admobAds.onAdFailedToLoad(adUnitName, errorString)
    }

    fun onAdImpression(adUnitName: String, adData: AdData2) {
        admobAds.onAdImpression(adUnitName, adData)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData2) {
        Logger2.d("BelvaVo:", "admobInterController: interstitial: onAdLoaded")
        admobAds.onAdLoaded(adUnitName, adData)
    }

    fun onAdOpened(adUnitName: String, adData: AdData2) {
        admobAds.onAdOpened(adUnitName, adData)
    }

    fun onRevenuePaid(adUnitName: String, adValue: Double, adData: AdData2) {
        admobAds.onRevenuePaid(adUnitName, adValue, adData)
    }

    fun showAd(adUnit: AdUnitData): Boolean {
        Logger2.d("BelvaVo:", "admob: interstitialController: showAd: ${adUnit.name}")
        try {
            if(admobAds.isPreloadAdUnit(adUnit.name)) {
                // A preload unit with no cached model returns false at once, without looking in
                // the regular map.
                val preloadInterstitialModel: PreloadInterstitialController = preloadAds[adUnit.name] ?: return false
                if (preloadInterstitialModel.isInterstitialLoaded()) {
                    Logger2.d("BelvaVo:", "admob: interstitialController: sending show call to interstitialModel")
                    val showAd = preloadInterstitialModel.showAd()
                    Logger2.d("BelvaVo:", "admob: interstitialController: showAd: $showAd, ${adUnit.name}")
                    return showAd
                }
            }
            // A preload unit that is not loaded yet falls back to the regular interstitial model
            val interstitialAdModel = interstitialAds[adUnit.name] ?: return false
            if (interstitialAdModel.isInterstitialLoaded()) {
                Logger2.d("BelvaVo:", "admob: interstitialController: sending show call to interstitialModel")
                val showInterstitialAd = interstitialAdModel.showInterstitialAd()
                Logger2.d("BelvaVo:", "admob: interstitialController: showAd: $showInterstitialAd, " +
                        adUnit.name
                )
                return showInterstitialAd
            }
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
        // Reached when the model exists but is not loaded, or when an exception was caught.
        return false
    }
}
