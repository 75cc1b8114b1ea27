/*
 * Relays one rewarded ad's lifecycle events from a RewardedEventListener source to whichever
 * mediation side was registered: an AppLovin MAX adapter listener or an AdMob load callback. A
 * getRewardedAdListener call stores the target in shared singleton fields and returns the same
 * object. A later load event asks the AdMob load callback for a MediationRewardedAdCallback, which
 * the display, click, reward and hide events then use. Because all state lives in one object,
 * registering a new ad replaces the previous target. Each event method null-checks each target, so
 * an event with no registered target is only logged.
 */
package ads.rewarded

import android.os.Bundle
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardItem
import listeners.RewardedEventListener
import app.net2.Logger2 as Logger

/**
 * Forwards rewarded ad events either to an AppLovin MAX listener or to an AdMob mediation callback,
 * depending on which getRewardedAdListener variant was used last.
 */
object MaxAdMobRewardedBridge : RewardedEventListener {
    @JvmField
    @Volatile
    var maxListener: MaxRewardedAdapterListener? = null

    /**
     * Only the AdMob variant of getRewardedAdListener sets this; load events need it together with
     * rewardedAd before any AdMob show-time callback can exist.
     */
    @JvmField
    var loadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>? = null

    /**
     * Comes from loadCallback.onSuccess during a load event and stays null until then, so AdMob
     * gets no display, click, reward or close events for an ad that never reported a load.
     */
    @JvmField
    var rewardedCallback: MediationRewardedAdCallback? = null

    @JvmField
    var rewardedAd: MediationRewardedAd? = null

    /**
     * Records whether onRewardedAdVideoCompleted already sent onVideoComplete for the current
     * showing, so that the hide handlers do not send it a second time.
     */
    @Volatile
    private var videoCompleted = false

    /**
     * Selects MAX mode by clearing every AdMob field, so the callbacks of an earlier AdMob ad stop
     * receiving events; returning the singleton lets Java code pass it on as the event listener.
     */
    @JvmStatic
    fun getRewardedAdListener(listener: MaxRewardedAdapterListener?): MaxAdMobRewardedBridge {
        Logger.d("customAdapter: ", "ECA: Rewarded: getRewardedAdListener for Max mediation")
        maxListener = listener
        loadCallback = null
        rewardedCallback = null
        rewardedAd = null
        return this
    }

    /**
     * Selects AdMob mode; if rewardedAd is null, load events never call onSuccess and no
     * rewardedCallback is created.
     */
    @JvmStatic
    fun getRewardedAdListener(
        rewardedAd: MediationRewardedAd?,
        loadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>,
    ): MaxAdMobRewardedBridge {
        Logger.d("customAdapter: ", "ECA: Rewarded: getRewardedAdListener for AdMob mediation")
        this.rewardedAd = rewardedAd
        this.loadCallback = loadCallback
        maxListener = null
        return this
    }

    /**
     * MAX hears of the load first; then, only if both an ad and a load callback are registered,
     * onSuccess hands the ad to AdMob and the returned callback is kept for showing it.
     */
    fun onRewardedAdLoaded() {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdLoaded")
        maxListener?.onRewardedAdLoaded()
        rewardedAd?.let { rewardedAd ->
            loadCallback?.let { loadCallback ->
                rewardedCallback = loadCallback.onSuccess(rewardedAd)
            }
        }
    }

    /**
     * Both sides get the same errorCode, wrapped once as MaxAdapterError and once as AdError, and
     * whichever side is not registered is skipped.
     */
    override fun onRewardedAdLoadFailed(errorCode: Int) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdLoadFailed with errorCode: $errorCode")
        maxListener?.onRewardedAdLoadFailed(MaxAdapterError(errorCode))
        loadCallback?.onFailure(AdError(errorCode, "Failed to load rewarded ad", "ADMON"))
    }

    /**
     * On every display AdMob receives the impression, then opened, then video start, in that
     * order.
     */
    fun onRewardedAdDisplayed() {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdDisplayed")

        maxListener?.onRewardedAdDisplayed()
        rewardedCallback?.reportAdImpression()
        rewardedCallback?.onAdOpened()
        rewardedCallback?.onVideoStart()
    }

    override fun onRewardedAdDisplayFailed(errorCode: Int) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdDisplayFailed with errorCode: $errorCode")

        maxListener?.onRewardedAdDisplayFailed(MaxAdapterError(errorCode))
        rewardedCallback?.onAdFailedToShow(AdError(errorCode, "Failed to show rewarded ad", "ADMON"))
    }

    /**
     * A click becomes reportAdClicked on the AdMob side.
     */
    override fun onRewardedAdClicked() {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdClicked")
        maxListener?.onRewardedAdClicked()
        rewardedCallback?.reportAdClicked()
    }

    override fun onRewardedAdHidden() {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdHidden")
        maxListener?.onRewardedAdHidden()
        // onVideoComplete also fires here, so AdMob gets it even without a completed event. When
        // onRewardedAdVideoCompleted already ran, it is not sent again.
        if (!videoCompleted) rewardedCallback?.onVideoComplete()
        // Resetting here means a completion from this ad cannot suppress onVideoComplete for the
        // next showing. Completed then hidden gives AdMob one onVideoComplete, sent from the
        // completed handler; hidden alone also gives exactly one, sent from here.
        videoCompleted = false
        // Comes after onVideoComplete, so AdMob sees completion before the close.
        rewardedCallback?.onAdClosed()
    }

    /**
     * Only logs; the AdMob onVideoStart is sent from the display handlers instead.
     */
    override fun onRewardedAdVideoStarted() {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdVideoStarted")
    }

    override fun onRewardedAdVideoCompleted() {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdVideoCompleted")
        videoCompleted = true
        rewardedCallback?.onVideoComplete()
    }

    override fun onUserRewarded(amount: Int?) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onUserRewarded with amount: $amount")

        // The MAX reward reports the given amount here, or 1 when none is passed
        val reward = object : MaxReward {
            override fun getLabel(): String = ""
            override fun getAmount(): Int = amount ?: 1
        }
        // The amount parameter is passed through on the MAX side.
        maxListener?.onUserRewarded(reward)
        // AdMob always gets RewardItem.DEFAULT_REWARD, whatever the amount. An amount of 5 reaches
        // MAX as 5 and a null amount reaches MAX as 1, while AdMob gets the default item in both
        // cases.
        rewardedCallback?.onUserEarnedReward(RewardItem.DEFAULT_REWARD)
    }

    override fun onRewardedAdDisplayed(extraInfo: Map<String, String>?) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdDisplayed")

        // Each map entry is copied into the Bundle as a string. For example, a map holding "k" to
        // "v" becomes a Bundle with one string under "k". A null or empty map uses the MAX
        // overload without a Bundle instead of sending an empty one.
        if (!extraInfo.isNullOrEmpty()) {
            val bundle = Bundle()
            extraInfo.forEach { (key, value) ->
                bundle.putString(key, value)
            }
            maxListener?.onRewardedAdDisplayed(bundle)
        } else {
            maxListener?.onRewardedAdDisplayed()
        }

        rewardedCallback?.reportAdImpression()
        rewardedCallback?.onAdOpened()
        rewardedCallback?.onVideoStart()
    }

    override fun onRewardedAdLoaded(extraInfo: Map<String, String>?) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdLoaded")

        if (!extraInfo.isNullOrEmpty()) {
            val bundle = Bundle()
            extraInfo.forEach { (key, value) ->
                bundle.putString(key, value)
            }
            maxListener?.onRewardedAdLoaded(bundle)
        } else {
            maxListener?.onRewardedAdLoaded()
        }

        // onSuccess runs on every load event that has both values set, so a repeated load replaces
        // rewardedCallback with the newly returned callback.
        rewardedAd?.let { rewardedAd ->
            loadCallback?.let { loadCallback ->
                rewardedCallback = loadCallback.onSuccess(rewardedAd)
            }
        }
    }

    /**
     * The Bundle variants mirror the Map variants but pass the Bundle through unchanged; a null
     * Bundle picks the MAX overload without one.
     */
    fun onRewardedAdDisplayed(bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdDisplayed with bundle")

        if (bundle != null) {
            maxListener?.onRewardedAdDisplayed(bundle)
        } else {
            maxListener?.onRewardedAdDisplayed()
        }

        rewardedCallback?.reportAdImpression()
        rewardedCallback?.onAdOpened()
        rewardedCallback?.onVideoStart()
    }

    /**
     * Same AdMob handling as onRewardedAdLoaded(): onSuccess is called only when both rewardedAd
     * and loadCallback are set.
     */
    fun onRewardedAdLoaded(bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdLoaded with bundle")

        if (bundle != null) {
            maxListener?.onRewardedAdLoaded(bundle)
        } else {
            maxListener?.onRewardedAdLoaded()
        }

        rewardedAd?.let { rewardedAd ->
            loadCallback?.let { loadCallback ->
                rewardedCallback = loadCallback.onSuccess(rewardedAd)
            }
        }
    }

    fun onRewardedAdClicked(bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdClicked with bundle")

        if (bundle != null) {
            maxListener?.onRewardedAdClicked(bundle)
        } else {
            maxListener?.onRewardedAdClicked()
        }
        rewardedCallback?.reportAdClicked()
    }

    /**
     * Completion handling matches onRewardedAdHidden(): onVideoComplete is sent only if it was not
     * already sent, the flag is reset, and then onAdClosed is sent.
     */
    fun onRewardedAdHidden(bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdHidden with bundle")
        if (bundle != null) {
            maxListener?.onRewardedAdHidden(bundle)
        } else {
            maxListener?.onRewardedAdHidden()
        }

        if (!videoCompleted) rewardedCallback?.onVideoComplete()
        videoCompleted = false
        rewardedCallback?.onAdClosed()
    }

    /**
     * The Bundle goes only to MAX; AdMob gets the same AdError as in the override without a
     * Bundle.
     */
    fun onRewardedAdDisplayFailed(errorCode: Int, bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdDisplayFailed with errorCode: $errorCode and bundle")

        if (bundle != null) {
            maxListener?.onRewardedAdDisplayFailed(MaxAdapterError(errorCode), bundle)
        } else {
            maxListener?.onRewardedAdDisplayFailed(MaxAdapterError(errorCode))
        }

        rewardedCallback?.onAdFailedToShow(AdError(errorCode, "Failed to show rewarded ad", "ADMON"))
    }

    /**
     * The amount cannot be null here, so no default of 1 applies; AdMob again gets
     * RewardItem.DEFAULT_REWARD whatever the amount.
     */
    fun onUserRewarded(amount: Int, bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onUserRewarded with amount: $amount and bundle")
        // As in onUserRewarded(Int?), the given amount is passed through to MAX here.
        val reward = object : MaxReward {
            override fun getLabel(): String = ""
            override fun getAmount(): Int = amount
        }
        if (bundle != null) {
            maxListener?.onUserRewarded(reward, bundle)
        } else {
            maxListener?.onUserRewarded(reward)
        }

        rewardedCallback?.onUserEarnedReward(RewardItem.DEFAULT_REWARD)
    }

}
