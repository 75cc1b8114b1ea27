/*
 * Wraps the ad SDK so a mediation layer can load and show banner, interstitial and rewarded ads
 * through the AdNetworkAdapter interface. Each format follows the same path: the load method
 * checks its callback, SDK state, placement and activity, replaces its ad spot, attaches a request
 * listener and issues the request. Results go back to the matching callback singleton. The shared
 * fields (load timestamps, the creative-id bundle and the reward flag) hold the latest ad of any
 * format. Call initialize once an activity exists and before any load, and load a format before
 * showing it.
 */
package adapter.inmobi

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import app.adapter.config.PlacementInfo
import app.net2.AdUtils
import app.net2.Logger2
import app.rewarded.ExternalBannerAdapter
import app.rewarded.ExternalInterstitialAdapter
import app.rewarded.RewardedCustomAdapter
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.RelativeLayout
import `in`.mellavo.admon.util.tracking.TrackingManager
import mediation.customadapter.CustomAdapter

class FyberAdapter(private val adTypeId: Int) : AdNetworkAdapter {
	/**
	 * Holds the same value as adTypeId and is the source id passed with every load result.
	 */
	private val adSourceId = adTypeId
	private var bannerSpot: InneractiveAdSpot? = null
	private var interstitialSpot: InneractiveAdSpot? = null
	private var rewardedSpot: InneractiveAdSpot? = null
	/**
	 * Banner container created on each banner load; the ad is bound into it only after a
	 * successful request, and getBannerView hands it out.
	 */
	private var bannerContainer: ViewGroup? = null
	/**
	 * One bundle shared by all three formats, holding the creative id of the most recent
	 * impression of any format.
	 */
	private var extraInfoBundle: Bundle? = null
	/**
	 * Both timestamps are shared by all formats, so a load of one format overwrites the times
	 * recorded for another.
	 */
	private var loadRequestTime: Long = 0
	private var loadSuccessTime: Long = 0
	private var notShownCount: Int = 0
	/**
	 * Set by the SDK reward callback during a rewarded show and read when the ad is dismissed;
	 * showRewardedAd resets it before each show.
	 */
	private var rewardGranted: Boolean = false
	/**
	 * These callbacks start as the shared singletons, and the matching destroy method sets them to
	 * null. After that, every load and show of that format returns early, because this class never
	 * assigns them again.
	 */
	@Volatile private var bannerListener: ExternalBannerAdapter? = ExternalBannerAdapter.instance
	@Volatile private var interstitialListener: ExternalInterstitialAdapter? = ExternalInterstitialAdapter.instance
	@Volatile private var rewardedListener: RewardedCustomAdapter? = RewardedCustomAdapter.instance

	/**
	 * Created fresh on each banner load and attached to that load's unit controller, so events
	 * reach whatever bannerListener holds when they fire.
	 */
	fun createBannerListener(): InneractiveAdViewEventsListenerWithImpressionData {
		return object : InneractiveAdViewEventsListenerWithImpressionData {
			override fun onAdImpression(adSpot: InneractiveAdSpot) {}

			/**
			 * A blank creative id leaves the existing bundle unchanged. The banner callback gets
			 * no extra info, but getExtraInfo can still read the bundle later.
			 */
			override fun onAdImpression(adSpot: InneractiveAdSpot, impressionData: ImpressionData) {
				try {
					val creativeId = impressionData.getCreativeId()
					if (!TextUtils.isEmpty(creativeId)) {
						extraInfoBundle = Bundle(1).apply { putString("creative_id", creativeId) }
					}
					bannerListener?.onAdViewAdDisplayed()
				} catch (e: Exception) {
					AdmonMediation.getInstance().admonConfig.logException(e)
				}
			}

			override fun onAdClicked(adSpot: InneractiveAdSpot) {
				bannerListener?.onAdViewAdClicked()
			}

			override fun onAdCollapsed(adSpot: InneractiveAdSpot) {}

			/**
			 * The SDK display error is not inspected, so every display error is reported with the
			 * same fixed code.
			 */
			override fun onAdEnteredErrorState(adSpot: InneractiveAdSpot, error: InneractiveUnitController.AdDisplayError) {
				bannerListener?.onAdViewAdDisplayFailed(-5603)
			}

			override fun onAdResized(adSpot: InneractiveAdSpot) {}
			override fun onAdExpanded(adSpot: InneractiveAdSpot) {}
			override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) {}
			override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {}
		}
	}

	fun createInterstitialListener(): InneractiveFullscreenAdEventsListenerWithImpressionData {
		return object : InneractiveFullscreenAdEventsListenerWithImpressionData {
			override fun onAdImpression(adSpot: InneractiveAdSpot) {}

			/**
			 * The bundle becomes a map, with missing values turned into empty strings. If no
			 * impression has ever set a bundle, the callback receives null.
			 */
			override fun onAdImpression(adSpot: InneractiveAdSpot, impressionData: ImpressionData) {
				try {
					val creativeId = impressionData.getCreativeId()
					if (!TextUtils.isEmpty(creativeId)) {
						extraInfoBundle = Bundle(1).apply { putString("creative_id", creativeId) }
					}
					// May still hold a creative id from an earlier impression of another format
					// when this impression has none.
					val extraInfo = extraInfoBundle?.let { bundle ->
						bundle.keySet().associateWith { bundle.getString(it) ?: "" }
					}
					interstitialListener?.onInterstitialAdDisplayed(extraInfo)
				} catch (e: Exception) {
					AdmonMediation.getInstance().admonConfig.logException(e)
				}
			}

			override fun onAdDismissed(adSpot: InneractiveAdSpot) {
				interstitialListener?.onInterstitialAdHidden()
			}

			override fun onAdClicked(adSpot: InneractiveAdSpot) {
				interstitialListener?.onInterstitialAdClicked()
			}

			override fun onAdEnteredErrorState(adSpot: InneractiveAdSpot, error: InneractiveUnitController.AdDisplayError) {
				interstitialListener?.onInterstitialAdDisplayFailed(-5603)
			}

			override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) {}
			override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {}
		}
	}

	fun createRewardedListener(): InneractiveFullscreenAdEventsListenerWithImpressionData {
		return object : InneractiveFullscreenAdEventsListenerWithImpressionData {
			override fun onAdImpression(adSpot: InneractiveAdSpot) {}

			/**
			 * Follows the same steps as the interstitial impression handler, but reports to the
			 * rewarded callback.
			 */
			override fun onAdImpression(adSpot: InneractiveAdSpot, impressionData: ImpressionData) {
				try {
					val creativeId = impressionData.getCreativeId()
					if (!TextUtils.isEmpty(creativeId)) {
						extraInfoBundle = Bundle(1).apply { putString("creative_id", creativeId) }
					}
					val extraInfo = extraInfoBundle?.let { bundle ->
						bundle.keySet().associateWith { bundle.getString(it) ?: "" }
					}
					rewardedListener?.onRewardedAdDisplayed(extraInfo)
				} catch (e: Exception) {
					AdmonMediation.getInstance().admonConfig.logException(e)
				}
			}

			/**
			 * onUserRewarded fires before onRewardedAdHidden, and only if the SDK reward callback
			 * ran during this show. Dismissing early skips the reward.
			 */
			override fun onAdDismissed(adSpot: InneractiveAdSpot) {
				if (rewardGranted) {
					rewardedListener?.onUserRewarded()
				}
				rewardedListener?.onRewardedAdHidden()
			}

			override fun onAdClicked(adSpot: InneractiveAdSpot) {
				rewardedListener?.onRewardedAdClicked()
			}

			override fun onAdEnteredErrorState(adSpot: InneractiveAdSpot, error: InneractiveUnitController.AdDisplayError) {
				rewardedListener?.onRewardedAdDisplayFailed(-5603)
			}

			override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) {}
			override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {}
		}
	}

	/**
	 * Clears the spot, the container and the callback, so later banner loads return false. Any
	 * exception is logged, not thrown.
	 */
	override fun destroyBanner() {
		try {
			bannerSpot?.destroy()
			bannerSpot = null
			bannerContainer = null
			bannerListener = null
		} catch (e: Exception) {
			AdmonMediation.getInstance().admonConfig.logException(e)
		}
	}

	override fun destroyInterstitial() {
		try {
			interstitialSpot?.destroy()
			interstitialSpot = null
			interstitialListener = null
		} catch (e: Exception) {
			AdmonMediation.getInstance().admonConfig.logException(e)
		}
	}

	override fun destroyRewarded() {
		try {
			rewardedSpot?.destroy()
			rewardedSpot = null
			rewardedListener = null
		} catch (e: Exception) {
			AdmonMediation.getInstance().admonConfig.logException(e)
		}
	}

	/**
	 * Maps SDK error codes to coarse categories and appends the raw enum name. For example,
	 * LOAD_TIMEOUT gives "TIMEOUT (LOAD_TIMEOUT)", and any code not listed gives "INTERNAL_ERROR
	 * (<name>)".
	 */
	fun describeErrorCode(error: InneractiveErrorCode): String {
		return when (error) {
			InneractiveErrorCode.NO_FILL -> "NO_FILL"
			InneractiveErrorCode.SERVER_INTERNAL_ERROR -> "SERVER_ERROR"
			InneractiveErrorCode.SERVER_INVALID_RESPONSE -> "BAD_REQUEST"
			InneractiveErrorCode.CONNECTION_TIMEOUT,
			InneractiveErrorCode.LOAD_TIMEOUT,
			InneractiveErrorCode.IN_FLIGHT_TIMEOUT -> "TIMEOUT"
			InneractiveErrorCode.CONNECTION_ERROR -> "NO_CONNECTION"
			InneractiveErrorCode.SDK_NOT_INITIALIZED,
			InneractiveErrorCode.SDK_NOT_INITIALIZED_OR_CONFIG_ERROR -> "NOT_INITIALIZED"
			else -> "INTERNAL_ERROR"
		} + " (" + error.name + ")"
	}

	/**
	 * Delegates to the interface's default implementation.
	 */
	override fun getActualShownCpm(idx: Int): Double = super.getActualShownCpm(idx)

	override fun getBannerView(): Any? = bannerContainer

	/**
	 * Same conversion as the impression handlers, except that null values are dropped instead of
	 * replaced with empty strings. With no bundle yet, the result is an empty map.
	 */
	override fun getExtraInfo(): Map<String, String> {
		return extraInfoBundle?.let { bundle -> bundle.keySet().associateWith { bundle.getString(it) } }?.filterValues { it != null }
			?.mapValues { it.value!! } ?: emptyMap()
	}

	override fun getLoadRequestTime(): Long = loadRequestTime

	override fun getLoadSuccessTime(): Long = loadSuccessTime

	override fun getNotShowCount(): Int = notShownCount

	/**
	 * Only counts. Nothing in this class reads or resets the count except getNotShowCount.
	 */
	override fun incrementNotShownCount() {
		notShownCount++
	}

	/**
	 * Returns true once a request has been issued, not when an ad has loaded; the outcome arrives
	 * later through bannerListener. Returns false without any callback if the listener is cleared,
	 * the SDK is not initialized, the placement id is empty or no activity is held.
	 */
	override fun loadAdViewAd(placementInfo: PlacementInfo): Boolean {
		if (bannerListener == null) return false
		if (!InneractiveAdManager.wasInitialized()) return false
		if (placementInfo.placementId.isEmpty()) return false

		val activity = ActivityHolder.getInstance().activity ?: return false
		Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external banner: Fyber: loading banner ad for placement: ${placementInfo.placementId}")
		// Privacy flags are refreshed before every load, so consent changes made since the last
		// request reach the SDK.
		updatePrivacySettings()
		val adUnitController = InneractiveAdViewUnitController()
		adUnitController.setEventsListener(createBannerListener())
		bannerContainer = RelativeLayout(activity)
		// The previous spot is destroyed before being replaced, so only one banner spot is alive
		// at a time.
		bannerSpot?.destroy()
		bannerSpot = InneractiveAdSpotManager.get().createSpot()
		bannerSpot?.addUnitController(adUnitController)
		bannerSpot?.setRequestListener(object : InneractiveAdSpot.RequestListener {
			override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot) {
				try {
					// Results that arrive after destroyBanner cleared the listener are dropped.
					if (bannerListener == null) return
					Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: banner: Fyber: banner onAdLoaded")
					setLoadSuccessTime()
					// The view is bound only when the spot reports ready and the container still
					// exists; otherwise the success is reported as a load failure.
					if (bannerSpot?.isReady == true && bannerContainer != null) {
						adUnitController.bindView(bannerContainer)
						bannerListener?.onAdViewAdLoaded(adSpot.getRequestedSpotId(), adSourceId, getLoadRequestTime())
					} else {
						bannerListener?.onAdViewAdLoadFailed(adSpot.getRequestedSpotId(), adSourceId, getLoadRequestTime(), "Invalid load state")
					}
				} catch (e: Exception) {
					AdmonMediation.getInstance().admonConfig.logException(e)
				}
			}

			override fun onInneractiveFailedAdRequest(adSpot: InneractiveAdSpot, errorCode: InneractiveErrorCode) {
				try {
					bannerListener?.onAdViewAdLoadFailed(adSpot.getRequestedSpotId(), adSourceId, getLoadRequestTime(), describeErrorCode(errorCode))
				} catch (e: Exception) {
					AdmonMediation.getInstance().admonConfig.logException(e)
				}
			}
		})
		// The request time is recorded just before the request is sent, after the listener is in
		// place, so callbacks read this load's time.
		setLoadRequestTime()
		val adRequest = InneractiveAdRequest(placementInfo.placementId)
		bannerSpot?.requestAd(adRequest)
		return true
	}

	override fun loadInterstitialAd(placementInfo: PlacementInfo): Boolean {
		if (interstitialListener == null) return false
		if (!InneractiveAdManager.wasInitialized()) return false
		// Unlike the banner path, the activity is only checked for presence here; it is looked up
		// again at show time.
		ActivityHolder.getInstance().activity ?: return false
		if (placementInfo.placementId.isEmpty()) return false
		Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: interstitial: Fyber: loading interstitial ad for placement: ${placementInfo.placementId}")
		updatePrivacySettings()
		interstitialSpot?.destroy()
		interstitialSpot = InneractiveAdSpotManager.get().createSpot()
		val adUnitController = InneractiveFullscreenUnitController()
		// The video content controller must be added before the unit controller is attached to the
		// spot.
		adUnitController.addContentController(InneractiveFullscreenVideoContentController())
		interstitialSpot?.addUnitController(adUnitController)
		interstitialSpot?.setRequestListener(object : InneractiveAdSpot.RequestListener {
			override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot) {
				try {
					// A cleared listener means destroyInterstitial ran, so a late success is
					// ignored.
					if (interstitialListener == null) return
					Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: interstitial: Fyber: interstitial onAdLoaded")
					setLoadSuccessTime()
					interstitialListener?.onInterstitialAdLoaded(adSpot.getRequestedSpotId(), adSourceId, getLoadRequestTime())
				} catch (e: Exception) {
					AdmonMediation.getInstance().admonConfig.logException(e)
				}
			}

			override fun onInneractiveFailedAdRequest(adSpot: InneractiveAdSpot, errorCode: InneractiveErrorCode) {
				try {
					interstitialListener?.onInterstitialAdLoadFailed(adSpot.getRequestedSpotId(), adSourceId, getLoadRequestTime(), describeErrorCode(errorCode))
				} catch (e: Exception) {
					AdmonMediation.getInstance().admonConfig.logException(e)
				}
			}
		})
		// The same timing rule as the banner path applies: the time is stamped right before
		// requestAd.
		setLoadRequestTime()
		val adRequest = InneractiveAdRequest(placementInfo.placementId)
		interstitialSpot?.requestAd(adRequest)
		return true
	}

	/**
	 * Mirrors loadInterstitialAd but writes rewardedSpot and reports to rewardedListener; both
	 * fullscreen formats use the same controller setup.
	 */
	override fun loadRewardedAd(placementInfo: PlacementInfo): Boolean {
		if (rewardedListener == null) return false
		if (!InneractiveAdManager.wasInitialized()) return false
		if (placementInfo.placementId.isEmpty()) return false
		ActivityHolder.getInstance().activity ?: return false
		Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external rewarded: Fyber: loading rewarded ad for placement: ${placementInfo.placementId}")
		updatePrivacySettings()
		rewardedSpot?.destroy()
		rewardedSpot = InneractiveAdSpotManager.get().createSpot()
		val adUnitController = InneractiveFullscreenUnitController()
		adUnitController.addContentController(InneractiveFullscreenVideoContentController())
		rewardedSpot?.addUnitController(adUnitController)
		rewardedSpot?.setRequestListener(object : InneractiveAdSpot.RequestListener {
			override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot) {
				try {
					if (rewardedListener == null) return
					Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: rewarded: Fyber: onAdLoaded")
					setLoadSuccessTime()
					rewardedListener?.onRewardedAdLoaded(adSpot.getRequestedSpotId(), adSourceId, getLoadRequestTime())
				} catch (e: Exception) {
					AdmonMediation.getInstance().admonConfig.logException(e)
				}
			}

			override fun onInneractiveFailedAdRequest(adSpot: InneractiveAdSpot, errorCode: InneractiveErrorCode) {
				try {
					rewardedListener?.onRewardedAdLoadFailed(adSpot.getRequestedSpotId(), adSourceId, getLoadRequestTime(), describeErrorCode(errorCode))
				} catch (e: Exception) {
					AdmonMediation.getInstance().admonConfig.logException(e)
				}
			}
		})
		setLoadRequestTime()
		val adRequest = InneractiveAdRequest(placementInfo.placementId)
		rewardedSpot?.requestAd(adRequest)
		return true
	}

	/**
	 * Delegates to the interface's default implementation.
	 */
	override fun sendBannerShowCall() = super.sendBannerShowCall()

	override fun setLoadRequestTime() {
		loadRequestTime = AdUtils.currentTimestamp
	}

	override fun setLoadSuccessTime() {
		loadSuccessTime = AdUtils.currentTimestamp
	}

	/**
	 * The placementId argument is not used. The ad shown is whatever the last loadInterstitialAd
	 * stored in interstitialSpot.
	 */
	override fun showInterstitialAd(placementId: String) {
		if (interstitialListener == null) return
		// Each failure path reports through the callback before returning: an uninitialized SDK or
		// a spot that isn't ready gives -5603, and a missing activity gives -5001.
		if (!InneractiveAdManager.wasInitialized()) {
			interstitialListener?.onInterstitialAdDisplayFailed(-5603)
			return
		}
		val activity = ActivityHolder.getInstance().activity ?: run {
			interstitialListener?.onInterstitialAdDisplayFailed(-5001)
			return
		}
		if (interstitialSpot?.isReady == true) {
			// If the selected controller is missing or of another type, the safe cast yields null.
			// In that case neither show nor any failure callback runs.
			val adUnitController = (interstitialSpot?.selectedUnitController as? InneractiveFullscreenUnitController)
			// The event listener is attached at show time, not at load time, so impression and
			// dismiss events go to a listener built for this show.
			adUnitController?.setEventsListener(createInterstitialListener())
			adUnitController?.show(activity)
		} else {
			interstitialListener?.onInterstitialAdDisplayFailed(-5603)
		}
	}

	override fun showRewardedAd(placementId: String) {
		if (rewardedListener == null) return
		if (!InneractiveAdManager.wasInitialized()) {
			rewardedListener?.onRewardedAdDisplayFailed(-5603)
			return
		}
		val activity = ActivityHolder.getInstance().activity ?: run {
			rewardedListener?.onRewardedAdDisplayFailed(-5001)
			return
		}
		if (rewardedSpot?.isReady == true) {
			val adUnitController = (rewardedSpot?.selectedUnitController as? InneractiveFullscreenUnitController)
			adUnitController?.setEventsListener(createRewardedListener())
			// The flag is reset before the reward callback is registered and the ad is shown, so a
			// reward from an earlier show cannot carry over.
			rewardGranted = false
			adUnitController?.setRewardedListener { rewardGranted = true }
			adUnitController?.show(activity)
		} else {
			rewardedListener?.onRewardedAdDisplayFailed(-5603)
		}
	}

	companion object {
		/**
		 * The guards run in order: an activity must be held, the SDK must not be initialized yet,
		 * and an app id must be configured. A missing app id is tracked before returning, while
		 * the other guards return silently. Exceptions are logged, not thrown.
		 */
		fun initialize() {
			try {
				val activity = ActivityHolder.getInstance().activity ?: return
				if (InneractiveAdManager.wasInitialized()) return
				val appIdConfig = CustomAdapter.instance.customAdapterAppIdConfig ?: return
				val appId = appIdConfig.fyberAppId
				if (appId.isNullOrEmpty()) {
					TrackingManager.getInstance().track("ad_tracking_dev", "ps_custom_adapter", "fyber", "no_app_id", "", "", "")
					return
				}
				// Privacy flags are set before initialize so the SDK has them from its first
				// request.
				updatePrivacySettings()
				InneractiveAdManager.setMediationName("exampleCustomMediation")
				InneractiveAdManager.setMediationVersion("1.0.0")
				// Initialization finishes asynchronously, and its status is only logged and
				// tracked. Loads before it completes return false through wasInitialized.
				InneractiveAdManager.initialize(activity, appId) { status -> handleInitStatus(status) }
			} catch (e: Exception) {
				AdmonMediation.getInstance().admonConfig.logException(e)
			}
		}

		/**
		 * Any status other than SUCCESSFULLY, including null, is tracked as a failure.
		 */
		private fun handleInitStatus(status: OnFyberMarketplaceInitializedListener.FyberInitStatus?) {
			if (status == OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY) {
				Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: Fyber: init success")
				ExternalFlowHandler.sendCustomAdapterTracking("", "init_callback", "fyber", "success", "", "")
			} else {
				Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external: Fyber: init fail: $status")
				ExternalFlowHandler.sendCustomAdapterTracking("", "init_callback", "fyber", "fail", "", "")
			}
		}

		/**
		 * Clears the stored consent data and privacy string before setting new values from
		 * CustomAdapter's current user consent and do-not-sell status. A failure is only logged,
		 * leaving the SDK with whatever state it reached.
		 */
		fun updatePrivacySettings() {
			try {
				InneractiveAdManager.clearGdprConsentData()
				InneractiveAdManager.clearUSPrivacyString()
				InneractiveAdManager.setGdprConsent(CustomAdapter.instance.getUserConsentStatus())
				InneractiveAdManager.setUSPrivacyString(if (CustomAdapter.instance.getDoNotSellStatus()) "1YY-" else "1YN-")
			} catch (e: Exception) {
				Logger2.d("customAdapter: ", "mediation log: max: customAdapter: external fyber: failed to update privacy settings: $e")
			}
		}
	}
}
