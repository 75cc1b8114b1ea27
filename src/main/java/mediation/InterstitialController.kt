/*
 * Keeps one InterstitialModel per ad unit name and routes load and show requests to it. It also
 * relays ad lifecycle callbacks to the MaxMediator. A model is created on the first load for a
 * name and reused afterwards. Show goes ahead only when that model exists and reports a ready ad.
 * Load failure, close and display failure release the model's ad before notifying the mediator, so
 * the unit has to be loaded again before it can show. Exceptions in load and show are logged and
 * returned as false.
 */
package mediation

import admon.model.AdUnitData
import app.net2.Logger2 as Logger
import adapter.inmobi.ExternalFlowHandler
import ads.data.AdData2
import mediation.max2.MaxMediator

class InterstitialController(val maxAds: MaxMediator) {

    /**
     * Keyed by AdUnitData.name, not adUnitId. Entries are never removed, so destroyModel only
     * empties a model, and the next load for that name reuses the same instance.
     */
    private val models: MutableMap<String, InterstitialModel> = mutableMapOf()

    fun destroyModel(adUnitName: String) {
        try {
            // An unknown name is a no-op through the safe call; anything the model throws is only
            // logged.
            models[adUnitName]?.destroyInterstitialAd()
            Logger.d("BelvaVo:", "max: interstitialController: destroyed interstitial ad: $adUnitName")
        } catch (e: Exception) {
            Logger.e("BelvaVo:", "interstitial: max", e)
        }
    }

    fun loadInterstitialAd(adUnitData: AdUnitData): Boolean {
        return try {
            Logger.d("BelvaVo:", "max: interstitialController: sending load call: ${adUnitData.name}")
            // The first load for a name creates and stores the model; later loads find it here.
            var model = models[adUnitData.name]
            if (model == null) {
                model = InterstitialModel(this, maxAds, adUnitData.name)
                models[adUnitData.name] = model
            }

            // The load event is reported with the adUnitId before the model's load is started.
            ExternalFlowHandler.getInstance().processLoadAdEvent(adUnitData.adUnitId, 1)

            // True only means the model posted the load to the UI thread; whether an ad actually
            // arrived is reported later through onAdLoaded or onAdFailedToLoad.
            return model.loadInterstitialAd(adUnitData)
        } catch (e: Exception) {
            Logger.e("BelvaVo:", "Exception occurred", e)
            false
        }
    }

    fun showAd(adUnitData: AdUnitData): Boolean {
        return try {
            Logger.d("BelvaVo:", "max: interstitialController: showAd: ${adUnitData.name}")

            if (models[adUnitData.name] == null) {
                return false
            }

            // A model whose ad is still loading, released or null gives false here without any
            // show call.
            if (models[adUnitData.name]!!.isInterstitialLoaded()) {
                Logger.d("BelvaVo:", "max: interstitialController: sending show call to interstitialModel")
                val status = models[adUnitData.name]!!.showInterstitialAd()
                Logger.d("BelvaVo:", "max: interstitialController: showAd: $status, ${adUnitData.name}")
                status
            } else {
                false
            }
        } catch (e: Exception) {
            Logger.e("BelvaVo:", "Exception occurred", e)
            false
        }
    }

    fun onAdClicked(adUnitName: String) {
        maxAds.onAdClicked(adUnitName)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData2, loadTime: Double) {
        Logger.d("BelvaVo:", "admobInterController: interstitial: onAdLoaded")

        maxAds.onAdLoaded(adUnitName, adData, loadTime)
    }

    /**
     * Failure, close and display failure all release the ad first, leaving the model empty until
     * the next loadInterstitialAd call.
     */
    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        destroyModel(adUnitName)
        maxAds.onAdFailedToLoad(adUnitName, errorString)
    }

    fun onAdClosed(adUnitName: String) {
        destroyModel(adUnitName)
        maxAds.onAdClosed(adUnitName)
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        destroyModel(adUnitName)
        maxAds.onAdDisplayFailed(adUnitName, errorString)
    }

    fun onAdImpression(adUnitName: String, adData: AdData2, loadTime: Double) {
        maxAds.onAdImpression(adUnitName, adData, loadTime)
    }

}
