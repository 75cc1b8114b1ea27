/*
 * Wraps the Google Mobile Ads interstitial preloader for one named ad unit and forwards each load,
 * show, click, impression, revenue and failure event to a PreloadInterstitialController, tagged
 * with adUnitName. loadInterstitialAd posts startPreload to the UI thread of the activity held by
 * ActivityHolder. startPreload drops any earlier state, uses the ad unit id as preloadId and
 * starts buffering ads. showInterstitialAd checks availability, then posts showPreloadedAd, which
 * polls one ad, stores it in interstitialAd and attaches the cached callbacks before showing it.
 * preloadId, interstitialAd and the three cached callbacks are shared state that
 * destroyPreloadInterstitialAd resets.
 */
package ads.interstitial2

import admob.AdmobFunctionality
import admon.mediation.ActivityHolder
import admon.model.AdUnitData
import android.app.Activity
import app.net2.Logger2
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdPreloader
import com.google.android.gms.ads.preload.PreloadCallbackV2
import com.google.android.gms.ads.preload.PreloadConfiguration

open class InterstitialPreloader(val preloadController: PreloadInterstitialController, val adUnitName: String) {

	/**
	 * Empty means no preload has started: numAdsAvailable returns 0, isInterstitialLoaded and
	 * showInterstitialAd report nothing available, and the destroy paths skip the SDK call.
	 */
	var preloadId: String = ""

	@Volatile
	var interstitialAd: InterstitialAd? = null

	@JvmField
	var preloadCallback: PreloadCallbackV2? = null
	var fullScreenCallback: FullScreenContentCallback? = null
	@JvmField
	var paidEventListener: OnPaidEventListener? = null

	/**
	 * If ActivityHolder holds no activity, the safe call skips the UI-thread cleanup without
	 * throwing. The catch branch runs only if obtaining the activity or posting to it throws, and
	 * then it cleans up on the calling thread.
	 */
	fun destroyPreloadInterstitialAd() {
		Logger2.d(
			"BelvaVo:",
			"admob: preload-interstitial: destroyPreloadInterstitialAd"
		)
		try {
			ActivityHolder.getInstance().activity?.runOnUiThread {
				destroyAdOnUiThread(this)
			}
		} catch (e: Exception) {
			Logger2.e("BelvaVo:", "Exception in admob preload interstitial", e)
			try {
				if (preloadId.isNotEmpty()) {
					InterstitialAdPreloader.destroy(preloadId)
					Logger2.d("BelvaVo:", "admob: preload-interstitial: destroyPreloadInterstitialAd: DESTROY COMPLETE")
				}
				// Detaches the listeners from the shown ad so that it stops calling into this
				// preloader.
				interstitialAd?.apply {
					fullScreenContentCallback = null
					onPaidEventListener = null
				}
				interstitialAd = null
			} catch (e: Exception) {
				Logger2.d(
					"BelvaVo:",
					"admob: preload-interstitial: Critical cleanup error: ${e.message}"
				)
			}
		}
		// Cleared at once on the calling thread, on every path, so the next get call creates fresh
		// callback objects.
		preloadCallback = null
		fullScreenCallback = null
		paidEventListener = null

		System.gc()
	}

	fun getFullScreenContentCallback(): FullScreenContentCallback {
		// Built once and stored through also, so repeated shows attach the same instance.
		return fullScreenCallback ?: object : FullScreenContentCallback() {
			override fun onAdClicked() {
				Logger2.d(
					"BelvaVo:",
					"admob: preload-interstitial: onAdClicked"
				)

				preloadController.onAdClicked(adUnitName)
			}

			override fun onAdDismissedFullScreenContent() {
				Logger2.d(
					"BelvaVo:",
					"admob: preload-interstitial: onAdDismissedFullScreenContent"
				)

				// The shown ad is finished, so later impression or revenue lookups in this object
				// see null response info.
				interstitialAd = null
				preloadController.onAdClosed(adUnitName)

				// Suggest garbage collection
				System.gc()
			}

			override fun onAdFailedToShowFullScreenContent(adError: AdError) {
				Logger2.d(
					"BelvaVo:",
					"admob: preload-interstitial: onAdFailedToShowFullScreenContent: ${adError.message}"
				)
				interstitialAd = null
				preloadController.onAdDisplayFailed(adUnitName, adError.message)

				// Suggest garbage collection
				System.gc()

			}

			override fun onAdImpression() {
				Logger2.d(
					"BelvaVo:",
					"admob: preload-interstitial: onAdImpression"
				)
				// showPreloadedAd sets interstitialAd before calling show, so this normally reads
				// the response info of the ad being shown.
				var adInfo = AdmobFunctionality.getAdInfoFromAdObj(interstitialAd?.responseInfo)

				preloadController.onAdImpression(adUnitName, adInfo)
			}

			override fun onAdShowedFullScreenContent() {
				Logger2.d(
					"BelvaVo:",
					"admob: preload-interstitial: onAdShowedFullScreenContent"
				)
				var adInfo = AdmobFunctionality.getAdInfoFromAdObj(interstitialAd?.responseInfo)
				preloadController.onAdOpened(adUnitName, adInfo)
			}
		}.also { fullScreenCallback = it }
	}

	fun getPreloadCallback(): PreloadCallbackV2 {
		// Cached the same way as getFullScreenContentCallback. startPreload passes it to
		// InterstitialAdPreloader.start.
		return preloadCallback ?: object : PreloadCallbackV2() {
			override fun onAdFailedToPreload(preloadId: String, adError: AdError) {
				Logger2.d(
					"BelvaVo:",
					"admob: preload-interstitial: onAdFailedToPreload - $preloadId, error:${adError.message} "
				)
				preloadController.onAdFailedToLoad(
					adUnitName,
					adError.message
				)

				// Suggest garbage collection
				System.gc()
			}

			override fun onAdPreloaded(
				preloadId: String,
				responseInfo: ResponseInfo?
			) {
				Logger2.d(
					"BelvaVo:",
					"admob: preload-interstitial: onAdPreloaded - $preloadId"
				)

				Logger2.d(
					"BelvaVo:",
					"admob: preload-interstitial: available ads count: ${
						InterstitialAdPreloader.getNumAdsAvailable(
							preloadId
						)
					}"
				)
				Logger2.d(
					"BelvaVo:",
					"admob: preload-interstitial: available ads count: ${responseInfo?.responseId}"
				)

				// Uses the response info that comes with the preload, because interstitialAd stays
				// unset until an ad is polled for showing.
				val adInfo = AdmobFunctionality.getAdInfoFromAdObj(responseInfo)
				preloadController.onAdLoaded(adUnitName, adInfo)

				// Suggest garbage collection
				System.gc()
			}

			// Only logs here. The controller gets no event when the buffer runs empty.
			override fun onAdsExhausted(preloadId: String) {
				Logger2.d(
					"BelvaVo:",
					"admob: preload-interstitial: onAdsExhausted - $preloadId"
				)

			}
		}.also { preloadCallback = it }
	}

	val numAdsAvailable: Int
		get() {
			// Returns 0 without calling the SDK when no preload id has been set.
			return if (preloadId.isNotEmpty()) {
				InterstitialAdPreloader.getNumAdsAvailable(
					preloadId
				)
			} else {
				0
			}
		}

	fun getPaidEventListener(): OnPaidEventListener {
		return paidEventListener ?: OnPaidEventListener { adValue ->
			reportRevenue(this, adValue)
		}.also { paidEventListener = it }
	}

	fun isInterstitialLoaded(): Boolean {
		return preloadId.isNotEmpty() && InterstitialAdPreloader.isAdAvailable(
			preloadId
		)
	}

	/**
	 * Returns true as soon as the start is posted. Load results arrive later through the preload
	 * callback. A null adUnitData returns false. A missing activity makes the !! throw, and the
	 * catch destroys all state and returns false.
	 */
	fun loadInterstitialAd(adUnitData: AdUnitData?, bufferSize: Int): Boolean {
		try {
			val activity = ActivityHolder.getInstance().activity!!

			if (adUnitData == null) {
				Logger2.d(
					"BelvaVo:",
					"admob: preload-interstitial: adUnitId is empty, returning: $adUnitName"
				)
				return false
			}

			activity.runOnUiThread {
				startPreload(this, adUnitData, bufferSize)
			}

			return true
		} catch (ex: Exception) {
			Logger2.d("BelvaVo:", "admob: preload-interstitial: error: ${ex.message}")
			destroyPreloadInterstitialAd()
			return false
		}
	}

	fun showInterstitialAd(): Boolean {
		Logger2.d(
			"BelvaVo:",
			"admob: preload-interstitial: gotShowCall for: $adUnitName"
		)

		// Checked on the calling thread. If the buffer empties before the posted pollAd runs,
		// showPreloadedAd reports a display failure.
		if (preloadId.isEmpty() || !InterstitialAdPreloader.isAdAvailable(preloadId)) {
			Logger2.d(
				"BelvaVo:",
				"admob: preload-interstitial: no preloaded ad available"
			)
			return false
		}

		try {
			// A null activity throws here, and the catch turns it into a display failure and
			// returns false.
			val activity = ActivityHolder.getInstance().activity!!

			activity.runOnUiThread {
				showPreloadedAd(this, activity)
			}

			return true
		} catch (ex: Exception) {
			Logger2.d("BelvaVo:", "admob: preload-interstitial: show exception: $ex")
			preloadController.onAdDisplayFailed(adUnitName, ex.message ?: "Unknown error")
			return false
		}
	}

	companion object {

		/**
		 * Any SDK destroy error is only logged, so detaching the listeners and clearing
		 * interstitialAd still happen.
		 */
		fun destroyAdOnUiThread(preloader: InterstitialPreloader) {
			Logger2.d(
				"BelvaVo:",
				"admob: preload-interstitial: destroyPreloadInterstitialAd: preloadId: " + preloader.preloadId
			)
			if (preloader.preloadId.isNotEmpty()) {
				try {
					InterstitialAdPreloader.destroy(preloader.preloadId)
					Logger2.d(
						"BelvaVo:",
						"admob: preload-interstitial: destroyPreloadInterstitialAd: DESTROY COMPLETE"
					)
				} catch (e: Exception) {
					Logger2.e("BelvaVo:", "Exception in admob preload interstitial", e)
				}

			}

			preloader.interstitialAd?.apply {
				fullScreenContentCallback = null
				onPaidEventListener = null
			}
			preloader.interstitialAd = null
		}

		/**
		 * Revenue is looked up through interstitialAd, so it falls back to null response info if
		 * the ad was already cleared.
		 */
		fun reportRevenue(preloader: InterstitialPreloader, adValue: AdValue) {
			Logger2.d(
				"BelvaVo:",
				"admob: preload-interstitial: adRevenueReceived"
			)
			val adInfo = AdmobFunctionality.getAdInfoFromAdObj(preloader.interstitialAd?.responseInfo)

			Logger2.d(
				"BelvaVo:",
				"admob: preload-interstitial: adRevenueReceived responseId: ${preloader.interstitialAd?.responseInfo?.responseId}"
			)
			Logger2.d(
				"BelvaVo:",
				"admob: preload-interstitial: revenue - value:${adValue.valueMicros} ${adValue.currencyCode} ${adValue.precisionType}"
			)

			// Converts micros to currency units: a valueMicros of 2500000 gives 2.5.
			preloader.preloadController.onRevenuePaid(
				preloader.adUnitName,
				adValue.valueMicros / 1000000.0,
				adInfo
			)
		}

		fun startPreload(preloader: InterstitialPreloader, adUnitData: AdUnitData, bufferSize: Int) {
			try {
				// Drops the previous preload and callbacks before the new id is stored.
				preloader.destroyPreloadInterstitialAd()

				// A null adUnitId throws here, and the catch then destroys state, so no preload
				// starts.
				preloader.preloadId = adUnitData.adUnitId!!

				val adRequest =
					AdmobFunctionality.createAdRequestWithConsentParams(adUnitData.cpmFloor, preloader.adUnitName)
						.build()

				// The ad unit id doubles as the preload id, so the SDK holds one buffer per ad
				// unit id, of bufferSize ads.
				val config = PreloadConfiguration.Builder(preloader.preloadId)
					.setAdRequest(adRequest)
					.setBufferSize(bufferSize)
					.build()

				Logger2.d(
					"BelvaVo:",
					"admob: preload-interstitial: starting preload for: ${preloader.preloadId}"
				)
				InterstitialAdPreloader.start(preloader.preloadId, config, preloader.getPreloadCallback())

			} catch (ex: Exception) {
				Logger2.d(
					"BelvaVo:",
					"admob: preload-interstitial: error during preload start: ${ex.message}"
				)

				preloader.destroyPreloadInterstitialAd()
			}
		}

		fun showPreloadedAd(preloader: InterstitialPreloader, activity: Activity) {
			try {
				System.gc()

				// pollAd removes one ad from the buffer, and a null result is reported as a
				// display failure.
				val ad = InterstitialAdPreloader.pollAd(preloader.preloadId)
				if (ad == null) {
					Logger2.d(
						"BelvaVo:",
						"admob: preload-interstitial: pollAd returned null"
					)
					preloader.preloadController.onAdDisplayFailed(
						preloader.adUnitName,
						"No preloaded ad available"
					)
					return
				}

				preloader.interstitialAd = ad

				// Attached before show so that the opened, impression, dismissed and revenue
				// events reach the controller.
				ad.fullScreenContentCallback = preloader.getFullScreenContentCallback()
				ad.onPaidEventListener = preloader.getPaidEventListener()

				Logger2.d(
					"BelvaVo:",
					"admob: preload-interstitial: showing preloaded ad"
				)
				ad.show(activity)

			} catch (ex: Exception) {
				Logger2.d(
					"BelvaVo:",
					"admob: preload-interstitial: error showing ad: ${ex.message}"
				)
				preloader.preloadController.onAdDisplayFailed(
					preloader.adUnitName,
					ex.message ?: "Unknown error"
				)
			}
		}

	}

}
