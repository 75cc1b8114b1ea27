/*
 * Places a cached ad's view inside a CrackleRelativeAdView, counts the request against the
 * placement in the user's ad unit data, and then may report the load to the view's listener. The
 * first two steps each have their own try/catch. A failure while attaching is logged, and the view
 * is still marked attached. A failure in the counting is logged and does not stop the listener
 * step. isLoading is cleared last.
 */
package app.ads

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import app.ads2.AuctionUtils
import app.ads2.AdCacheManager
import app.ads2.CacheAd
import app.ads2.ErrorLogger
import app.ads2.loadSspIntoView
import resources.stackTraceLines
import tech.jalvalor.core_sdk.ads.CrackleRelativeAdView
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.core.UserAdUnitData
import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.attachAdView(
    view: CrackleRelativeAdView,

    cacheAd: CacheAd,
    adUnit: AdConfig2
) {
    try {

        // Existing children are removed first, so after a call the view holds only the new ad or
        // the empty placeholder.
        view.removeAllViews()

        // The cached ad is expected to be a list whose first element is a ViewGroup; any other
        // shape gives null and takes the placeholder branch.
        val adView = cacheAd.ad as? List<*>

        val first = adView?.firstOrNull() as? ViewGroup
        // The ad view is detached from any previous parent before addView, because Android rejects
        // adding a view that already has a parent.
        if (first != null) {
            (first.parent as? ViewGroup)?.removeView(first)
            // When the config enables it, the cached ssp value goes to loadSspIntoView unless it
            // is null, "3", "14" or "10".
            if (AdCacheManager.config.sspViewEnabled){
                cacheAd.ssp?.takeIf { it != "3" && it != "14" && it != "10"}?.let{
                    view.loadSspIntoView(view.context, it)
                }
            }
            // RelativeLayout params are kept and the view's own gravity is centred; any other
            // params are replaced by wrap-content FrameLayout params with centre gravity.
            when (val params = view.layoutParams) {
                is RelativeLayout.LayoutParams -> {
                    params.apply {
                        view.gravity = Gravity.CENTER
                    }
                    view.layoutParams = params
                }

                else -> {
                    view.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity =
                            Gravity.CENTER
                    }
                }
            }

            view.addView(first)

        } else {
            // With no usable ad view, an empty RelativeLayout is added.
            view.addView(RelativeLayout(view.context))
        }

    } catch (exception: Throwable) {
        ErrorLogger.logError(exception.stackTraceLines(10).joinToString("\n"), "ADD_AD_VIEW_EXCEPTION")
    }

    // This runs even when attaching threw.
    view.onAdAttached()

    try {
        // While the view is busy, nothing is counted. lastRequestTime acts as a counter here: a
        // new entry starts at 1, and an existing entry at 4 becomes 5.
        if (!view.isBusy.get()){
            val userUnitsData = AdCacheManager.userData.adUnitData
            val index = userUnitsData.indexOfFirst {
                it.adUnitId == adUnit.placementId
            }
            if (index >= 0) {
                userUnitsData[index].apply {
                    lastRequestTime += 1
                }
            } else {
                userUnitsData.add(
                    UserAdUnitData(
                        adUnitId = adUnit.placementId,
                        lastRequestTime = 1L
                    )
                )
            }
        }

    } catch (exception: Throwable) {
        ErrorLogger.logError(exception.stackTraceLines(10).joinToString("\n"), "AD_RET_BAN_REL_MEDIATION_EXCEPTION")
    }

    // The listener gets the publisher eCPM only while the view is loading or no SSP key is set.
    if (view.isLoading.get() || SspManager.currentKey.isEmpty()) {
        view.adListener?.onAdLoaded(AuctionUtils.getPublisherEcpm(cacheAd, view.ecpmConfig))
    }

    view.isLoading.set(false)
}
