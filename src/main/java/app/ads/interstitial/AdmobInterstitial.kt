/*
 * Wraps one AdMob interstitial. It loads and shows the ad and passes load, display, click,
 * impression and revenue events to the controller under adUnitName. Load and show move to the UI
 * thread of the activity from ActivityHolder through companion helpers, which act on the passed
 * instance's fields. The load callback attaches the full-screen callback and paid listener to the
 * loaded ad. Each of these is created once and cached until destroyInterstitialAd clears it.
 * destroyInterstitialAd runs before each load, after a load or show failure and after dismissal,
 * and resets loaded and shown.
 */
package app.ads.interstitial

import admob.AdmobFunctionality
import admon.mediation.ActivityHolder
import admon.model.AdUnitData
import android.app.Activity
import app.net2.Logger2
import app.net2.TaskScheduler
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Single Admob interstitial ad unit.
 *
 * Responsibilities of this class:
 *  - Owns a single InterstitialAd instance and a single callback per instance.
 *  - Load: requests an ad for the given AdUnitData.
 *  - Show: shows THIS instance's ad.
 *  - Cleanup: destroyInterstitialAd() clears instance state and detaches callbacks.
 */
class AdmobInterstitial(
    val controller: AdmobInterstitialController,
    val adUnitName: String
) {
    companion object {
        fun releaseAd(interstitial: AdmobInterstitial) {
            // Listeners are detached before the reference is dropped, so the released ad no longer
            // calls back into this instance.
            interstitial.ad?.fullScreenContentCallback = null
            interstitial.ad?.onPaidEventListener = null
            interstitial.ad = null
        }

        fun loadAdOnUiThread(adUnitData: AdUnitData, interstitial: AdmobInterstitial, activity: Activity) {
            val adRequest = AdmobFunctionality.createAdRequestWithConsentParams(adUnitData.cpmFloor, interstitial.adUnitName).build()
            // This runs on the UI thread, so destroy's runOnUiThread release runs at once. Destroy
            // also nulls the cached callbacks, so getLoadCallback below builds a new one for this
            // request.
            interstitial.destroyInterstitialAd()
            InterstitialAd.load(
                activity,
                adUnitData.adUnitId,
                adRequest,
                interstitial.getLoadCallback()
            )
        }

        fun showAdOnUiThread(interstitial: AdmobInterstitial, activity: Activity) {
            try {
                System.gc()
                Logger2.d("BelvaVo:", "admob: interstitial: showing interstitial ad")
                interstitial.ad?.show(activity)
                // This is set as soon as show() returns without throwing.
                // onAdShowedFullScreenContent sets it again when the SDK confirms display.
                interstitial.shown = true
            } catch (e: Exception) {
                Logger2.d("BelvaVo:", "admob: interstitial: gotShowCall to interstitial: exception: $e")
                interstitial.destroyInterstitialAd()
            }
        }

        fun reportRevenue(interstitial: AdmobInterstitial, adValue: AdValue) {
            Logger2.d("BelvaVo:", "adRevenueReceived for interstitial")
            val adInfo = AdmobFunctionality.getAdInfoFromAdObj(interstitial.ad?.responseInfo)
            Logger2.d("BelvaVo:", "adRevenueReceived value:${adValue.valueMicros } ${adValue.currencyCode} ${adValue.precisionType}")
            // valueMicros is in millionths of the currency unit. For example, 1_250_000 micros is
            // reported as 1.25.
            interstitial.controller.onRevenuePaid(interstitial.adUnitName, adValue.valueMicros.toDouble() / 1_000_000, adInfo)
        }
    }

    /**
     * The load callback sets this and releaseAd or destroy clears it. Volatile makes writes from
     * the UI thread visible to callers on other threads.
     */
    @Volatile
    var ad: InterstitialAd? = null

    @Volatile
    var loaded: Boolean = false
    @Volatile
    var shown: Boolean = false

    @Volatile
    private var loadCallback: InterstitialAdLoadCallback? = null
    @Volatile
    private var fullScreenCallback: FullScreenContentCallback? = null
    @Volatile
    private var paidEventListener: OnPaidEventListener? = null

    fun isInterstitialLoaded(): Boolean = loaded

    /**
     * True only means the load was posted to the UI thread; the outcome arrives later through the
     * load callback. False comes back when there is no activity, no adUnitData, or posting throws.
     */
    fun loadInterstitialAd(adUnitData: AdUnitData?): Boolean {
        return try {
            val activity = ActivityHolder.getInstance().activity ?: return false
            if (adUnitData == null) {
                Logger2.d("BelvaVo:", "admob: interstitial: adUnitId is empty, returning. : $adUnitName")
                return false
            }
            activity.runOnUiThread {
                loadAdOnUiThread(adUnitData, this, activity)
            }
            true
        } catch (e: Exception) {
            destroyInterstitialAd()
            Logger2.d("BelvaVo:", "admob: interstitial: error - ${e.message}")
            false
        }
    }

    fun showInterstitialAd(): Boolean {
        Logger2.d("BelvaVo:", "admob: interstitial: gotShowCall to interstitial: $adUnitName")
        // Both a non-null ad and the loaded flag are needed. Each is cleared by destroy, and
        // onAdLoaded sets both.
        if (ad != null && loaded) {
            try {
                val activity = ActivityHolder.getInstance().activity ?: return false
                activity.runOnUiThread {
                    showAdOnUiThread(this, activity)
                }
                // True means the show was posted. An exception inside showAdOnUiThread destroys
                // the ad but cannot change this result.
                return true
            } catch (e: Exception) {
                Logger2.d("BelvaVo:", "admob: interstitial: gotShowCall to interstitial: exception $e")
                destroyInterstitialAd()
            }
        }
        return false
    }

    fun destroyInterstitialAd() {
        Logger2.d("BelvaVo:", "admob: interstitial: destroyInterstitialAd")
        try {
            // With no activity, !! throws, and the catch clears the ad directly on the calling
            // thread instead.
            val activity = ActivityHolder.getInstance().activity!!
            activity.runOnUiThread {
                releaseAd(this)
            }
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "admob: interstitial: Error during destroy, forcing cleanup", e)
            try {
                ad?.fullScreenContentCallback = null
                ad?.onPaidEventListener = null
                ad = null
            } catch (cleanupException: Exception) {
                Logger2.d("BelvaVo:", "admob: interstitial: Critical cleanup error: ${cleanupException.message}")
            }
        }
        // These resets run immediately on the calling thread, even when releaseAd is still queued
        // on the UI thread.
        loadCallback = null
        fullScreenCallback = null
        paidEventListener = null
        loaded = false
        shown = false
        System.gc()
    }

    fun getLoadCallback(): InterstitialAdLoadCallback {
        val cached = loadCallback
        // The cached instance is reused until destroy nulls it. Since each load destroys first,
        // every load request gets a fresh callback.
        return if (cached != null) cached else object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(loadedAd: InterstitialAd) {
                Logger2.d("BelvaVo:", "admob: interstitial: onAdLoaded")
                ad = loadedAd
                loaded = true
                shown = false
                // Attaching here, at load time, routes later show, dismissal and revenue events to
                // this instance.
                ad?.fullScreenContentCallback = getFullScreenCallback()
                val adInfo = AdmobFunctionality.getAdInfoFromAdObj(ad?.responseInfo)
                ad?.onPaidEventListener = getPaidEventListener()
                controller.onAdLoaded(adUnitName, adInfo)
                System.gc()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Logger2.d("BelvaVo:", "admob: interstitial: onAdFailedToLoad: $adUnitName error: ${loadAdError.message}")
                // State is cleared before the controller is told, so a controller check sees
                // loaded as false.
                destroyInterstitialAd()
                controller.onAdFailedToLoad(adUnitName, loadAdError.message)
            }
        }.also { loadCallback = it }
    }

    fun getFullScreenCallback(): FullScreenContentCallback {
        val cached = fullScreenCallback
        return if (cached != null) cached else object : FullScreenContentCallback() {
            override fun onAdClicked() {
                Logger2.d("BelvaVo:", "admob: interstitial: onAdClicked")
                controller.onAdClicked(adUnitName)
            }

            override fun onAdDismissedFullScreenContent() {
                // Dismissal work runs through TaskScheduler.launchDefault, and destroy then posts
                // the ad release back to the UI thread.
                TaskScheduler.launchDefault({
                    Logger2.d("BelvaVo:", "admob: interstitial: onAdDismissedFullScreenContent")
                    destroyInterstitialAd()
                    controller.onAdClosed(adUnitName)
                })
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Logger2.d("BelvaVo:", "admob: interstitial: onAdFailedToShowFullScreenContent: ${adError.message}")
                destroyInterstitialAd()
                controller.onAdDisplayFailed(adUnitName, adError.message)
            }

            override fun onAdImpression() {
                Logger2.d("BelvaVo:", "admob: interstitial: onAdImpression")
                val adInfo = AdmobFunctionality.getAdInfoFromAdObj(ad?.responseInfo)
                controller.onAdImpression(adUnitName, adInfo)
            }

            override fun onAdShowedFullScreenContent() {
                Logger2.d("BelvaVo:", "admob: interstitial: onAdShowedFullScreenContent")
                // This confirms display from the SDK side, matching the flag set in
                // showAdOnUiThread.
                shown = true
                val adInfo = AdmobFunctionality.getAdInfoFromAdObj(ad?.responseInfo)
                controller.onAdOpened(adUnitName, adInfo)
            }
        }.also { fullScreenCallback = it }
    }

    fun getPaidEventListener(): OnPaidEventListener {
        val cached = paidEventListener
        // Revenue goes through reportRevenue, which reads responseInfo from whatever ad this
        // instance holds when the event fires.
        return if (cached != null) cached else OnPaidEventListener { adValue ->
            reportRevenue(this, adValue)
        }.also { paidEventListener = it }
    }
}
