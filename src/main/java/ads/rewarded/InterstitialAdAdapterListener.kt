/*
 * Relays interstitial ad lifecycle events to either an AppLovin MAX adapter listener or AdMob
 * mediation callbacks, depending on which getInterstitialAdListener overload ran last. Setup
 * stores either the MAX listener, or the MediationInterstitialAd together with its load callback.
 * When a load succeeds, the load callback's onSuccess returns the MediationInterstitialAdCallback
 * that later display, click, display-failure and close events use. AdMob show-side events
 * therefore reach a callback only after some load success has stored one. Each event has variants
 * taking a map, a Bundle or nothing, and these differ only in the extra info MAX receives. The
 * object is a singleton, so all callers share its state.
 */
package ads.rewarded

import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import listeners.InterstitialAdListener2
import app.net2.Logger2

/**
 * InterstitialAdAdapterListener
 *
 * Handles interstitial ad lifecycle events and forwards them to
 * the appropriate mediation listener for AppLovin MAX or AdMob.
 */
object InterstitialAdAdapterListener : InterstitialAdListener2 {

    /**
     * Public and volatile: other code can read or replace it directly, and changes are visible
     * across threads.
     */
    @Volatile
    var maxListener: MaxInterstitialAdapterListener? = null

    /**
     * Gets onSuccess when a load succeeds and onFailure when a load fails.
     */
    private var admobLoadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>? = null
    /**
     * Holds the value returned by admobLoadCallback.onSuccess. It is null until a load succeeds,
     * and only the MAX overload clears it.
     */
    private var admobInterstitialCallback: MediationInterstitialAdCallback? = null
    /**
     * The ad handed to onSuccess; when it is null, load success is never reported to AdMob.
     */
    private var admobAd: MediationInterstitialAd? = null

    /** Sets up listener for AppLovin MAX integration. */
    @JvmStatic
    fun getInterstitialAdListener(maxListener: MaxInterstitialAdapterListener?): InterstitialAdAdapterListener {
        Logger2.d("customAdapter: ", "ECA: Interstitial: getInterstitialAdListener for Max mediation")
        this.maxListener = maxListener
        // Clearing the AdMob fields turns every AdMob forwarding call into a no-op while MAX is in
        // use.
        admobLoadCallback = null
        admobInterstitialCallback = null
        admobAd = null
        return this
    }

    /** Sets up listener for AdMob integration with mediation callbacks. */
    @JvmStatic
    fun getInterstitialAdListener(
        ad: MediationInterstitialAd?,
        loadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ): InterstitialAdAdapterListener {
        Logger2.d("customAdapter: ", "ECA: Interstitial: getInterstitialAdListener for AdMob mediation")
        // ad may be null; in that case the load callback still receives failures but never
        // onSuccess.
        admobAd = ad
        admobLoadCallback = loadCallback
        // admobInterstitialCallback is not reset here, so it keeps any value from an earlier
        // successful load until the next success replaces it.
        maxListener = null
        return this
    }

    /**
     * Non-empty extras become a Bundle; for example, {"k":"v"} yields one string entry. Null or
     * empty extras use the MAX form without arguments.
     */
    override fun onInterstitialAdLoaded(extraInfo: Map<String, String>?) {
        Logger2.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdLoaded")
        if (extraInfo != null && extraInfo.isNotEmpty()) {
            val bundle = Bundle()
            extraInfo.forEach { (key, value) -> bundle.putString(key, value) }
            maxListener?.onInterstitialAdLoaded(bundle)
        } else {
            maxListener?.onInterstitialAdLoaded()
        }
        // onSuccess runs only when both the ad and the load callback are set, and its return value
        // becomes the callback used for later show events.
        admobAd?.let { ad ->
            admobLoadCallback?.let { admobInterstitialCallback = it.onSuccess(ad) }
        }
    }

    /**
     * Takes the same AdMob success path as the map variant, but passes no extra info to MAX.
     */
    fun onInterstitialAdLoaded() {
        Logger2.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdLoaded")
        maxListener?.onInterstitialAdLoaded()
        admobAd?.let { ad ->
            admobLoadCallback?.let { admobInterstitialCallback = it.onSuccess(ad) }
        }
    }

    fun onInterstitialAdLoaded(bundle: Bundle?) {
        Logger2.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdLoaded with bundle")
        if (bundle != null) {
            maxListener?.onInterstitialAdLoaded(bundle)
        } else {
            maxListener?.onInterstitialAdLoaded()
        }
        admobAd?.let { ad ->
            admobLoadCallback?.let { admobInterstitialCallback = it.onSuccess(ad) }
        }
    }

    /**
     * A load failure reuses errorCode in both the MAX error and the AdError, and leaves
     * admobInterstitialCallback untouched.
     */
    override fun onInterstitialAdLoadFailed(errorCode: Int) {
        Logger2.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdLoadFailed with errorCode: $errorCode")
        maxListener?.onInterstitialAdLoadFailed(MaxAdapterError(errorCode))
        admobLoadCallback?.onFailure(AdError(errorCode, "Failed to load interstitial ad", "ADMON"))
    }

    override fun onInterstitialAdDisplayed(extraInfo: Map<String, String>?) {
        Logger2.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdDisplayed")
        if (extraInfo != null && extraInfo.isNotEmpty()) {
            val bundle = Bundle()
            extraInfo.forEach { (key, value) -> bundle.putString(key, value) }
            maxListener?.onInterstitialAdDisplayed(bundle)
        } else {
            maxListener?.onInterstitialAdDisplayed()
        }
        // For each display, AdMob receives the impression report first and then the opened event.
        admobInterstitialCallback?.apply {
            reportAdImpression()
            onAdOpened()
        }
    }

    fun onInterstitialAdDisplayed() {
        Logger2.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdDisplayed")
        maxListener?.onInterstitialAdDisplayed()
        admobInterstitialCallback?.apply {
            reportAdImpression()
            onAdOpened()
        }
    }

    fun onInterstitialAdDisplayed(bundle: Bundle?) {
        Logger2.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdDisplayed with bundle")
        if (bundle != null) {
            maxListener?.onInterstitialAdDisplayed(bundle)
        } else {
            maxListener?.onInterstitialAdDisplayed()
        }
        admobInterstitialCallback?.apply {
            reportAdImpression()
            onAdOpened()
        }
    }

    /**
     * Unlike the banner listener, display failures here also reach AdMob, through
     * onAdFailedToShow.
     */
    override fun onInterstitialAdDisplayFailed(errorCode: Int) {
        Logger2.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdDisplayFailed with errorCode: $errorCode")
        maxListener?.onInterstitialAdDisplayFailed(MaxAdapterError(errorCode))
        admobInterstitialCallback?.onAdFailedToShow(AdError(errorCode, "Failed to show interstitial ad", "ADMON"))
    }

    fun onInterstitialAdDisplayFailed(errorCode: Int, bundle: Bundle?) {
        Logger2.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdDisplayFailed with errorCode: $errorCode and bundle")
        if (bundle != null) {
            maxListener?.onInterstitialAdDisplayFailed(MaxAdapterError(errorCode), bundle)
        } else {
            maxListener?.onInterstitialAdDisplayFailed(MaxAdapterError(errorCode))
        }
        admobInterstitialCallback?.onAdFailedToShow(AdError(errorCode, "Failed to show interstitial ad", "ADMON"))
    }

    /**
     * On the AdMob side a click is reported only through reportAdClicked, with no open or
     * leave-application events.
     */
    override fun onInterstitialAdClicked() {
        Logger2.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdClicked")
        maxListener?.onInterstitialAdClicked()
        admobInterstitialCallback?.reportAdClicked()
    }

    fun onInterstitialAdClicked(bundle: Bundle?) {
        Logger2.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdClicked with bundle")
        if (bundle != null) {
            maxListener?.onInterstitialAdClicked(bundle)
        } else {
            maxListener?.onInterstitialAdClicked()
        }
        admobInterstitialCallback?.reportAdClicked()
    }

    /**
     * Hidden maps to onAdClosed. No field is reset, so the stored callback remains in place for
     * later events.
     */
    override fun onInterstitialAdHidden() {
        Logger2.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdHidden")
        maxListener?.onInterstitialAdHidden()
        admobInterstitialCallback?.onAdClosed()
    }

    /**
     * A null bundle falls back to MAX's hidden call without arguments; AdMob gets onAdClosed
     * either way.
     */
    fun onInterstitialAdHidden(bundle: Bundle?) {
        Logger2.d("customAdapter: ", "ECA: Interstitial: onInterstitialAdHidden with bundle")
        if (bundle != null) {
            maxListener?.onInterstitialAdHidden(bundle)
        } else {
            maxListener?.onInterstitialAdHidden()
        }
        admobInterstitialCallback?.onAdClosed()
    }
}
