/*
 * Wraps a single MaxInterstitialAd for one ad unit name, creating, showing and releasing it on the
 * UI thread of the activity held by ActivityHolder. A load first releases any previous ad and then
 * posts the creation of a new one. The new ad gets the listener routed to InterstitialController,
 * the revenue listener routed to MaxMediator and an optional floor, and is then either handed to
 * InterstitialBids or loaded directly. Show checks isReady and posts showAd. Because release and
 * creation are posted in that order from the same thread, the old ad is gone before the new one is
 * built.
 */
package mediation

import android.app.Activity
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxInterstitialAd
import admon.mediation.ActivityHolder
import admon.model.AdUnitData
import aps.ApsManager
import aps.InterstitialBids
import app.net2.Logger2 as Logger
import mediation.max2.MaxMediationManager
import mediation.max2.MaxMediator

class InterstitialModel(private val interstitialController: InterstitialController, private val maxAds: MaxMediator, private val adUnitName: String) {
    private var interstitialAd: MaxInterstitialAd? = null

    companion object {

        /**
         * Detaches both listeners before destroy so the old ad no longer reaches the controller or
         * mediator through them. Nulling the field makes isInterstitialLoaded and
         * showInterstitialAd see no ad.
         */
        private fun releaseAd(model: InterstitialModel) {
            model.interstitialAd?.let {
                it.setListener(null)
                it.setRevenueListener(null)
                it.destroy()
            }
            model.interstitialAd = null
        }

        private fun startLoad(model: InterstitialModel, adUnitData: AdUnitData) {
            try {
                model.interstitialAd = MaxInterstitialAd(adUnitData.adUnitId, ActivityHolder.getInstance().activity)
                model.interstitialAd!!.setListener(model.adListener)

                // The floor is compared as text, so only exactly "0.0" skips it; "0" or "0.00"
                // would still be set.
                if (adUnitData.cpmFloor != "0.0") {
                    Logger.d(
                        "BelvaVo:",
                        "max: loadInterstitialAd: assigningFloorValue: ${adUnitData.cpmFloor}"
                    )
                    // The floor is passed to the ad as an extra parameter under this key.
                    model.interstitialAd?.setExtraParameter("jC7Fp", adUnitData.cpmFloor)
                }

                model.interstitialAd?.setRevenueListener(model.revenueListener)

                // On this path loadAd is not called here; the created ad is handed to
                // InterstitialBids instead.
                if (ApsManager.instance.isAmazonVIAdsEnabled() && model.interstitialAd != null) {
                    Logger.d(
                        "BelvaVo:", "max: interstitial: APS enabled, loading APS bids: " +
                                model.adUnitName)
                    InterstitialBids.instance.getAmazonVideoInterstitialBids(model.interstitialAd!!)
                } else {
                    model.interstitialAd?.loadAd()
                }
            } catch (e: Exception) {
                // Failures are only logged; by now the controller has already received true from
                // loadInterstitialAd.
                Logger.e("BelvaVo:", "Exception occurred", e)
            }
        }

        private fun showOnActivity(model: InterstitialModel, activity: Activity) {
            try {
                Logger.d("BelvaVo:", "max: interstitial: showing interstitial ad")
                // The ad unit name is passed as the placement argument of showAd.
                model.interstitialAd?.showAd(model.adUnitName, activity)
            } catch (e: Exception) {
                Logger.e("BelvaVo:", "Exception occurred", e)
            }
        }
    }

    // Ad Listener
    private var adListener: MaxAdListener? = MaxMediationManager.getInterstitialAdListener(interstitialController)

    // Ad Revenue Listener
    private var revenueListener: MaxAdRevenueListener? = MaxMediationManager.getRevenueListener(maxAds)

    fun destroyInterstitialAd() {
        Logger.d("BelvaVo:", "max: interstitial: destroyInterstitialAd")

        try {
            // If the held activity is null, the !! throws and the catch below releases the ad
            // synchronously on the calling thread.
            ActivityHolder.getInstance().activity!!.runOnUiThread {
                releaseAd(this)
            }
        } catch (e: Exception) {
            // If posting to the UI thread failed, force cleanup synchronously
            Logger.d("BelvaVo:", "max: interstitial: Error during destroy, forcing cleanup: ${e.message}")
            try {
                // Force cleanup immediately
                interstitialAd?.let {
                    it.setListener(null)
                    it.setRevenueListener(null)
                    it.destroy()
                }
                interstitialAd = null
            } catch (cleanupError: Exception) {
                // Last resort - just null the reference to prevent further issues
                Logger.d("BelvaVo:", "max: interstitial: Critical cleanup error: ${cleanupError.message}")
                interstitialAd = null
            }
        }
    }

    fun isInterstitialLoaded(): Boolean {
        // A null ad or one that has not finished loading both give false.
        return interstitialAd?.isReady ?: false
    }

    fun loadInterstitialAd(adUnitData: AdUnitData): Boolean {
        return try {
            // Releasing first means a repeat load discards any loaded but unshown ad.
            destroyInterstitialAd()

            // Create and load the ad on the UI thread
            ActivityHolder.getInstance().activity!!.runOnUiThread {
                startLoad(this, adUnitData)
            }

            // Returns true as soon as the work is posted. A null activity makes the !! throw, so
            // the result is false.
            true
        } catch (e: Exception) {
            Logger.e("BelvaVo:", "Exception occurred", e)
            false
        }
    }

    fun showInterstitialAd(): Boolean {
        Logger.d("BelvaVo:", "max: interstitial: gotShowCall to interstitial: $adUnitName")
        // Readiness is checked on the calling thread, but showOnActivity runs later on the UI
        // thread. True means the show was posted, and a null activity falls through to false.
        if (interstitialAd != null && interstitialAd!!.isReady) {
            try {
                val activity = ActivityHolder.getInstance().activity
                if (activity != null) {
                    activity.runOnUiThread { showOnActivity(this, activity) }
                    return true
                }

            } catch (e: Exception) {
                Logger.e("BelvaVo:", "Exception occurred", e)
            }
        }

        return false
    }

}
