/*
 * Pauses and reloads the ad views that ActivityAdViewRegistry keeps for each activity. Each
 * activity's entry is keyed by its hashCode as text. Creation and resume set that key as
 * currentKey, resume creates the entry if it is absent, and destroy removes it. Pause stops the
 * views under the activity's key and under the fixed "crackle" key, and sets each view's flag to
 * true. From the second resume of an entry onward, each view whose ad unit allows retries is
 * restarted and its flag is set to false. Stop hands the activity to activityAdLoaderCoroutine on
 * the IO dispatcher.
 */
package tech.jalvalor.core_sdk.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ads2.activityAdLoaderCoroutine
import app.ads2.ActivityAdView
import app.ads2.ActivityAdViewRegistry
import app.ads2.AdCacheManager
import app.ads2.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import resources.stackTrace
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.ads.CrackleRelativeAdView

class AdLifecycleObserver : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The key is the activity's hashCode as text, and destroy, pause and resume build the same
        // string to find this activity's entry.
        ActivityAdViewRegistry.currentKey.set(activity.hashCode().toString())
    }

    override fun onActivityDestroyed(activity: Activity) {
        synchronized(ActivityAdViewRegistry.activityAdViewMap) {
            // After removal, a later resume with the same key gets a fresh ActivityAdView from
            // getOrPut.
            ActivityAdViewRegistry.activityAdViewMap.remove(activity.hashCode().toString())
        }
    }

    override fun onActivityPaused(activity: Activity) {
        runCatching {
            synchronized(ActivityAdViewRegistry.activityAdViewMap) {
                // Views under the shared "crackle" key are stopped on every activity pause, not
                // only when the activity that registered them pauses.
                ActivityAdViewRegistry.activityAdViewMap["crackle"]?.adViewMap?.forEach { (adView, armed) ->
                    if (adView is CrackleAdView) adView.stopAd()
                    if (adView is CrackleRelativeAdView) adView.stopAd()
                    if (adView is CrackleAdLoader) adView.stopAd()
                    // Setting an existing key replaces its flag, which becomes true after a pause
                    // and false after a resume reload.
                    ActivityAdViewRegistry.activityAdViewMap["crackle"]?.adViewMap?.set(
                        adView,
                        true
                    )
                }
                ActivityAdViewRegistry.activityAdViewMap[activity.hashCode().toString()]?.adViewMap?.forEach { (adView, armed) ->
                    if (adView is CrackleAdView) adView.stopAd()
                    if (adView is CrackleRelativeAdView) adView.stopAd()
                    if (adView is CrackleAdLoader) adView.stopAd()
                    ActivityAdViewRegistry.activityAdViewMap[activity.hashCode().toString()]?.adViewMap?.set(
                        adView,
                        true
                    )
                }
            }
        }.onFailure { ErrorLogger.logError(it.stackTrace(10).joinToString("\n"), "ACTIVITY_PAUSED_EXCEPTION") }

    }

    override fun onActivityResumed(activity: Activity) {
        runCatching {
            ActivityAdViewRegistry.currentKey.set(activity.hashCode().toString())

            // getOrPut runs under the registry lock, so two callers with the same key end up with
            // a single entry.
            val activityAdView = synchronized(ActivityAdViewRegistry.activityAdViewMap) {
                ActivityAdViewRegistry.activityAdViewMap.getOrPut(activity.hashCode().toString()) { ActivityAdView() }
            }
            // The first resume of an entry only creates it and returns, so reloads start from the
            // second resume.
            if (activityAdView.isFirstTime.compareAndSet(true, false)) return@runCatching

            activityAdView.adViewMap.forEach { (adView, armed) ->
                if (adView is CrackleAdView && adView.adFormats.isNotEmpty()) {
                    // The ad unit is looked up by the view's first format and its ad unit id, and
                    // the returned maxRetries decides whether the view is reloaded.
                    val adUnitInfo = AdCacheManager.findAdUnitInfo(
                        adFormat = adView.adFormats[0],
                        adUnitId = adView.adUnitId
                    )
                    // A zero maxRetries skips only this view; views later in the map are still
                    // reloaded.
                    if (adUnitInfo.maxRetries == 0) return@forEach
                    // The current ad is stopped before the new request, and the request id is the
                    // current epoch time in milliseconds as text.
                    adView.stopAd()
                    adView.requestAd(
                        requestId = System.currentTimeMillis().toString(),
                        adUnitInfo = adUnitInfo
                    )
                }
                if (adView is CrackleRelativeAdView && adView.adFormats.isNotEmpty()) {
                    val adUnitInfo = AdCacheManager.findAdUnitInfo(
                        adFormat = adView.adFormats[0],
                        adUnitId = adView.adUnitId
                    )
                    if (adUnitInfo.maxRetries == 0) return@forEach
                    adView.stopAd()
                    adView.requestAd(
                        requestId = System.currentTimeMillis().toString(),
                        adUnitInfo = adUnitInfo
                    )
                }
                // A loader with no formats is looked up as NativeAd2.
                if (adView is CrackleAdLoader) {
                    val adUnitInfo = AdCacheManager.findAdUnitInfo(
                        adFormat = if (adView.adFormats.isEmpty()) AdType.NativeAd2 else adView.adFormats[0],
                        adUnitId = adView.adUnitId
                    )
                    if (adUnitInfo.maxRetries == 0) return@forEach
                    adView.stopAd()
                    adView.loadAd()
                }
                // Views skipped by a zero maxRetries return before this point, so they keep the
                // flag the pause gave them. Views of any other type still get false here.
                synchronized(ActivityAdViewRegistry.activityAdViewMap) {
                    ActivityAdViewRegistry.activityAdViewMap[activity.hashCode().toString()]?.adViewMap?.set(
                        adView,
                        false
                    )
                }
            }
        }.onFailure { ErrorLogger.logError(it.stackTrace(10).joinToString("\n"), "ACTIVITY_RESUMED_EXCEPTION") }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        // The coroutine runs in the process-wide lifecycle scope rather than in this activity's
        // own scope.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) { activityAdLoaderCoroutine(activity) }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

}
