/*
 * Wraps one Google Mobile Ads rewarded ad for a single ad unit name: it requests the ad on the UI
 * thread, keeps the loaded ad and its state flags, shows it once, and forwards the SDK callbacks
 * it handles to the owning controller. loadRewardedAd posts requestAd, whose load callback stores
 * the ad and attaches the full-screen and paid-event listeners; showRewardedAd then posts showAd.
 * Dismissal, show failure, load failure or a caught exception calls destroyRewardedAd, which
 * detaches listeners, drops the ad and resets the flags, so a new load is needed before another
 * show. The current Activity is fetched from ActivityHolder at each call.
 */
package belvavo.admob

import admob.AdmobFunctionality
import admon.mediation.ActivityHolder
import admon.model.AdUnitData
import android.app.Activity
import app.net2.Logger2
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdmobRewardedModel(
    private val controller: AdmobRewardedController,
    private val adUnitName: String
) {
    // Use volatile to ensure visibility across threads
    @Volatile
    private var mRewardedAd: RewardedAd? = null

    /**
     * Set only by the load callback's onAdLoaded and cleared by destroyRewardedAd; the controller
     * checks it before calling showRewardedAd.
     */
    private var adLoaded: Boolean = false
    /**
     * Stops the same loaded ad from being shown twice; it is set before the show is posted, so a
     * second call made in between is refused.
     */
    private var adShown: Boolean = false
    /**
     * The cached callback and listeners are created lazily by their getters and nulled on destroy,
     * so each new load gets fresh instances.
     */
    private var loadCallback: RewardedAdLoadCallback? = null
    private var fullScreenCallback: FullScreenContentCallback? = null
    private var paidEventListener: OnPaidEventListener? = null

    fun isRewardedAdLoaded(): Boolean {
        return adLoaded
    }

    /**
     * Clear all references on UI thread
     */
    private fun clearAd() {
        // Detaching the callbacks first means the dropped ad no longer holds references to this
        // model's handlers.
        mRewardedAd?.let { ad ->
            ad.fullScreenContentCallback = null
            ad.onPaidEventListener = null
        }
        mRewardedAd = null
    }

    fun loadRewardedAd(adUnit: AdUnitData?): Boolean {
        return try {
            // Without a current Activity nothing is requested and false is returned; a null adUnit
            // likewise returns false before any UI work.
            val activity = ActivityHolder.getInstance().activity ?: return false
            if (adUnit == null) {
                Logger2.d("BelvaVo:", "admob: rewarded: adUnitId is empty, returning. : $adUnitName")
                return false
            }
            // Returns true as soon as the request is posted; success or failure comes later
            // through the load callback.
            activity.runOnUiThread {
                requestAd(adUnit, activity)
            }
            true
        } catch (ex: Exception) {
            destroyRewardedAd()
            Logger2.d("BelvaVo:", "admob: rewarded: error - ${ex.message}")
            false
        }
    }

    private fun requestAd(adUnit: AdUnitData, activity: Activity) {
        val adRequest = AdmobFunctionality.createAdRequestWithConsentParams(adUnit.cpmFloor, adUnitName).build()
        // Destroys any previous ad and resets flags and cached callbacks before loading, so
        // getLoadCallback below builds a fresh callback; because this already runs on the UI
        // thread, runOnUiThread inside destroyRewardedAd clears the old ad at once.
        destroyRewardedAd()
        RewardedAd.load(
            activity,
            adUnit.adUnitId,
            adRequest,
            getLoadCallback(),
        )
    }

    fun showRewardedAd(): Boolean {
        Logger2.d("BelvaVo:", "admob: rewarded: gotShowCall to rewarded: $adUnitName")
        return if (mRewardedAd != null && adLoaded && !adShown) {
            try {
                val activity = ActivityHolder.getInstance().activity ?: return false
                adShown = true
                activity.runOnUiThread {
                    showAd(activity)
                }
                true
            } catch (ameEx: Exception) {
                Logger2.d("BelvaVo:", "admob: rewarded: gotShowCall to rewarded: exception $ameEx")
                destroyRewardedAd()
                false
            }
        } else {
            false
        }
    }

    private fun showAd(activity: Activity) {
        try {
            System.gc()
            Logger2.d("BelvaVo:", "admob: rewarded: showing rewarded ad")
            // The lambda forwards the reward to the controller through onRewardEarned; if
            // mRewardedAd was already cleared, the safe call shows nothing and raises no error.
            mRewardedAd?.show(activity) { rewardItem ->
                onRewardEarned(rewardItem)
            }
            adShown = true
        } catch (ex: Exception) {
            Logger2.d("BelvaVo:", "admob: rewarded: gotShowCall to rewarded: exception: $ex")
            destroyRewardedAd()
        }
    }

    private fun onRewardEarned(rewardItem: RewardItem) {
        Logger2.d("BelvaVo:", "admob: rewarded: user earned reward: ${rewardItem.amount} ${rewardItem.type}")
        controller.onUserEarnedReward(adUnitName, rewardItem.amount, rewardItem.type)
    }

    fun destroyRewardedAd() {
        Logger2.d("BelvaVo:", "admob: rewarded: destroyRewardedAd")
        try {
            // A missing Activity makes the !! throw, which moves cleanup to the catch block, where
            // it runs directly on the calling thread.
            val activity = ActivityHolder.getInstance().activity!!
            activity.runOnUiThread { clearAd() }
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "admob: rewarded: Error during destroy, forcing cleanup", e)
            try {
                mRewardedAd?.let { ad ->
                    ad.fullScreenContentCallback = null
                    ad.onPaidEventListener = null
                }
                mRewardedAd = null
            } catch (cleanupEx: Exception) {
                Logger2.e("BelvaVo:", "admob: rewarded: Critical cleanup error: ${cleanupEx.message}")
            }
        }

        // Flags and cached listeners are reset on the calling thread right away, even when clearAd
        // itself was posted to run later.
        loadCallback = null
        fullScreenCallback = null
        paidEventListener = null
        adLoaded = false
        adShown = false

        System.gc()
    }

    private fun getFullScreenCallback(): FullScreenContentCallback {
        // Dismissal and show failure both destroy the ad first and only then notify the
        // controller, so the flags are already reset when the controller reacts.
        fullScreenCallback = fullScreenCallback ?: object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Logger2.d("BelvaVo:", "admob: rewarded: onAdDismissedFullScreenContent")
                destroyRewardedAd()
                controller.onAdClosed(adUnitName)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Logger2.d(
                    "BelvaVo:",
                    "admob: rewarded: onAdFailedToShowFullScreenContent: ${adError.message}",
                )
                destroyRewardedAd()
                controller.onAdDisplayFailed(adUnitName, adError.message)
            }

            override fun onAdShowedFullScreenContent() {
                Logger2.d("BelvaVo:", "admob: rewarded: onAdShowedFullScreenContent")
                adShown = true
                // Use local reference in case it has been destroyed
                val rewardedAd = mRewardedAd
                val adInfo = AdmobFunctionality.getAdInfoFromAdObj(rewardedAd?.responseInfo)
                controller.onAdOpened(adUnitName, adInfo)
            }

            override fun onAdImpression() {
                Logger2.d("BelvaVo:", "admob: rewarded: onAdImpression")
                val rewardedAd = mRewardedAd
                val adInfo = AdmobFunctionality.getAdInfoFromAdObj(rewardedAd?.responseInfo)
                controller.onAdImpression(adUnitName, adInfo)
            }

            override fun onAdClicked() {
                Logger2.d("BelvaVo:", "admob: rewarded: onAdClicked")
                controller.onAdClicked(adUnitName)
            }
        }
        return fullScreenCallback!!
    }

    fun getPaidEventListener(): OnPaidEventListener {
        paidEventListener = paidEventListener ?: OnPaidEventListener { adValue: AdValue ->
            reportRevenue(adValue)
        }
        return paidEventListener!!
    }

    private fun reportRevenue(adValue: AdValue) {
        Logger2.d("BelvaVo:", "adRevenueReceived for rewarded")
        val adInfo = AdmobFunctionality.getAdInfoFromAdObj(mRewardedAd?.responseInfo)
        Logger2.d(
            "BelvaVo:",
            "adRevenueReceived value:${adValue.valueMicros} ${adValue.currencyCode} ${adValue.precisionType}",
        )
        // valueMicros counts millionths of the currency unit, so 2500 micros is reported as
        // 0.0025; the currency code is only logged.
        controller.onRevenuePaid(adUnitName, adValue.valueMicros.toDouble()/1000000, adInfo)
    }

    private fun getLoadCallback(): RewardedAdLoadCallback {
        if (loadCallback == null) {
            loadCallback = object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Logger2.d(
                        "BelvaVo:",
                        "admob: rewarded: onAdFailedToLoad: $adUnitName error: ${adError.message}",
                    )
                    // As on dismissal, state is reset before the controller is told, so
                    // isRewardedAdLoaded is false when it reacts.
                    destroyRewardedAd()
                    controller.onAdFailedToLoad(adUnitName, adError.message)
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    Logger2.d("BelvaVo:", "admob: rewarded: onAdLoaded")
                    // Storing the ad and setting adLoaded to true and adShown to false makes it
                    // eligible for exactly one successful showRewardedAd call.
                    mRewardedAd = rewardedAd
                    adLoaded = true
                    adShown = false
                    // Listeners are attached only after the ad is stored, so their handlers read
                    // this ad through mRewardedAd.
                    mRewardedAd?.fullScreenContentCallback = getFullScreenCallback()
                    val adInfo = AdmobFunctionality.getAdInfoFromAdObj(mRewardedAd?.responseInfo)
                    mRewardedAd?.onPaidEventListener = getPaidEventListener()
                    controller.onAdLoaded(adUnitName, adInfo)
                    System.gc()
                }
            }
        }
        return loadCallback!!
    }
}
