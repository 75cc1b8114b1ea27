/*
 * Forwards banner ad events from a BannerEventListener source to whichever mediation host was last
 * configured: an AppLovin MAX adapter listener, or AdMob load and banner callbacks. Each
 * getBannerAdListener overload stores its own host and clears the other host's fields. Every
 * forwarding call is null-safe, so events that arrive before setup are only logged. Load results
 * go to the MAX listener or to the BannerLoadedCallback. Clicks, impressions and open/close states
 * go to the MAX listener or to the banner callback stored by setAdmobBannerAdCallback. The object
 * is a singleton, so every caller shares this state.
 */
package ads.rewarded

import android.os.Bundle
import android.view.View
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import listeners.BannerEventListener
import app.net2.Logger2
import callbacks.BannerLoadedCallback

/**
 * BannerAdAdapterListener
 *
 * This object implements BannerEventListener to handle banner ad events
 * and bridges them to either AppLovin MAX or AdMob mediation frameworks.
 *
 * Only the listener or callbacks set up by the last getBannerAdListener call receive the events.
 */
object BannerAdAdapterListener : BannerEventListener {

    /**
     * Volatile makes a listener set on one thread visible to event calls that run on another
     * thread.
     */
    @Volatile
    private var maxListener: MaxAdViewAdapterListener? = null

    /**
     * In this object it only ever receives load failures; a successful load is reported through
     * admobCallback instead.
     */
    private var admobLoadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>? = null
    /**
     * Neither getBannerAdListener overload sets this field. The MAX overload clears it, while the
     * AdMob overload leaves any earlier value in place.
     */
    private var admobBannerCallback: MediationBannerAdCallback? = null
    /**
     * Invoked with the loaded View when a load succeeds in the AdMob path.
     */
    private var admobCallback: BannerLoadedCallback? = null

    /**
     * Returns this listener after setting up the AppLovin MAX context.
     */
    @JvmStatic
    fun getBannerAdListener(maxListener: MaxAdViewAdapterListener?): BannerAdAdapterListener {
        Logger2.d("customAdapter: ", "ECA: Banner: getBannerAdListener for Max mediation")
        this.maxListener = maxListener
        // Clearing all three AdMob fields turns every AdMob forwarding call into a no-op, so
        // events reach only the MAX listener until the other overload runs.
        admobLoadCallback = null
        admobBannerCallback = null
        admobCallback = null
        return this
    }

    /**
     * Returns this listener after setting up the AdMob mediation context.
     */
    @JvmStatic
    fun getBannerAdListener(
        loadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
        admobCallback: BannerLoadedCallback
    ): BannerAdAdapterListener {
        Logger2.d("customAdapter: ", "ECA: Banner: getBannerAdListener for AdMob mediation")
        this.admobLoadCallback = loadCallback
        this.admobCallback = admobCallback
        // Only maxListener is cleared here, so admobBannerCallback keeps whatever
        // setAdmobBannerAdCallback stored before.
        this.maxListener = null
        return this
    }

    /**
     * Sets the AdMob banner callback that receives click, impression and open/close events.
     */
    fun setAdmobBannerAdCallback(adapterCallback: MediationBannerAdCallback?) {
        // Passing null stops click, impression and open/close reporting on the AdMob side.
        this.admobBannerCallback = adapterCallback
    }

    /**
     * A banner counts as loaded only if it is a non-null View. Anything else is reported to both
     * hosts as a load failure with code -5001.
     */
    override fun onAdViewAdLoaded(banner: Any?, params: Map<String, String>?) {
        Logger2.d("customAdapter: ", "ECA: Banner: onAdViewAdLoaded")
        if (banner != null && banner is View) {
            // Params are copied into a Bundle only when non-empty; for example, {"k":"v"} becomes
            // a Bundle holding one string entry. Null or empty params use the MAX overload that
            // takes no extra info.
            if (params != null && params.isNotEmpty()) {
                val extraInfo = Bundle()
                for ((key, value) in params) {
                    extraInfo.putString(key, value)
                }
                maxListener?.onAdViewAdLoaded(banner, extraInfo)
            } else {
                maxListener?.onAdViewAdLoaded(banner)
            }
            // On success the AdMob side is told through BannerLoadedCallback, not through
            // admobLoadCallback.
            admobCallback?.invoke(banner)
        } else {
            maxListener?.onAdViewAdLoadFailed(MaxAdapterError(-5001))
            admobLoadCallback?.onFailure(AdError(-5001, "Invalid view", "ADMON"))
        }
    }

    /**
     * The same integer is passed unchanged into both MaxAdapterError and AdError.
     */
    override fun onAdViewAdLoadFailed(errorCode: Int) {
        Logger2.d("customAdapter: ", "ECA: Banner: onAdViewAdLoadFailed with errorCode: $errorCode")
        maxListener?.onAdViewAdLoadFailed(MaxAdapterError(errorCode))
        admobLoadCallback?.onFailure(AdError(errorCode, "Failed to load banner ad", "ADMON"))
    }

    override fun onAdViewAdClicked() {
        Logger2.d("customAdapter: ", "ECA: Banner: onAdViewAdClicked")
        maxListener?.onAdViewAdClicked()
        // One click is reported to AdMob as three events in this order: the click, the ad opening,
        // and leaving the application.
        admobBannerCallback?.apply {
            reportAdClicked()
            onAdOpened()
            onAdLeftApplication()
        }
    }

    /**
     * Behaves like the no-argument click, except that a non-null bundle is passed on to MAX.
     */
    fun onAdViewAdClicked(bundle: Bundle?) {
        Logger2.d("customAdapter: ", "ECA: Banner: onAdViewAdClicked with bundle")
        if (bundle != null) {
            maxListener?.onAdViewAdClicked(bundle)
        } else {
            maxListener?.onAdViewAdClicked()
        }
        admobBannerCallback?.apply {
            reportAdClicked()
            onAdOpened()
            onAdLeftApplication()
        }
    }

    /**
     * A collapse maps to onAdClosed on AdMob, matching the way an expand maps to onAdOpened.
     */
    fun onAdViewAdCollapsed() {
        Logger2.d("customAdapter: ", "ECA: Banner: onAdViewAdCollapsed")
        maxListener?.onAdViewAdCollapsed()
        admobBannerCallback?.onAdClosed()

    }

    fun onAdViewAdCollapsed(bundle: Bundle?) {
        Logger2.d("customAdapter: ", "ECA: Banner: onAdViewAdCollapsed with bundle")
        if (bundle != null) {
            maxListener?.onAdViewAdCollapsed(bundle)
        } else {
            maxListener?.onAdViewAdCollapsed()
        }
        admobBannerCallback?.onAdClosed()

    }

    /**
     * Display failures reach only the MAX listener; admobBannerCallback gets no call here.
     */
    override fun onAdViewAdDisplayFailed(errorCode: Int) {
        Logger2.d("customAdapter: ", "ECA: Banner: onAdViewAdDisplayFailed with errorCode: $errorCode")
        maxListener?.onAdViewAdDisplayFailed(MaxAdapterError(errorCode))

    }

    fun onAdViewAdDisplayFailed(errorCode: Int, bundle: Bundle?) {
        Logger2.d("customAdapter: ", "ECA: Banner: onAdViewAdDisplayFailed with errorCode: $errorCode and bundle")
        if (bundle != null) {
            maxListener?.onAdViewAdDisplayFailed(MaxAdapterError(errorCode), bundle)
        } else {
            maxListener?.onAdViewAdDisplayFailed(MaxAdapterError(errorCode))
        }

    }

    /**
     * On the AdMob side, a display is reported as an impression.
     */
    override fun onAdViewAdDisplayed() {
        Logger2.d("customAdapter: ", "ECA: Banner: onAdViewAdDisplayed")
        maxListener?.onAdViewAdDisplayed()
        admobBannerCallback?.reportAdImpression()
    }

    fun onAdViewAdDisplayed(bundle: Bundle?) {
        Logger2.d("customAdapter: ", "ECA: Banner: onAdViewAdDisplayed with bundle")
        if (bundle != null) {
            maxListener?.onAdViewAdDisplayed(bundle)
        } else {
            maxListener?.onAdViewAdDisplayed()
        }
        admobBannerCallback?.reportAdImpression()
    }

    fun onAdViewAdExpanded() {
        Logger2.d("customAdapter: ", "ECA: Banner: onAdViewAdExpanded")
        maxListener?.onAdViewAdExpanded()
        admobBannerCallback?.onAdOpened()

    }

    fun onAdViewAdExpanded(bundle: Bundle?) {
        Logger2.d("customAdapter: ", "ECA: Banner: onAdViewAdExpanded with bundle")
        if (bundle != null) {
            maxListener?.onAdViewAdExpanded(bundle)
        } else {
            maxListener?.onAdViewAdExpanded()
        }
        admobBannerCallback?.onAdOpened()

    }

    /**
     * Hidden also maps to onAdClosed, just as a collapse does.
     */
    override fun onAdViewAdHidden() {
        Logger2.d("customAdapter: ", "ECA: Banner: onAdViewAdHidden")
        maxListener?.onAdViewAdHidden()
        admobBannerCallback?.onAdClosed()
    }

    /**
     * As in every bundle overload here, a null bundle falls back to the MAX method without
     * arguments, and the AdMob call is the same either way.
     */
    fun onAdViewAdHidden(bundle: Bundle?) {
        Logger2.d("customAdapter: ", "ECA: Banner: onAdViewAdHidden with bundle")
        if (bundle != null) {
            maxListener?.onAdViewAdHidden(bundle)
        } else {
            maxListener?.onAdViewAdHidden()
        }
        admobBannerCallback?.onAdClosed()
    }
}
