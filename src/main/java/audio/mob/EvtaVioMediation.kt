/*
 * Drives the EvtaVio SDK for the audio mediation layer. It initializes the plugin on a background
 * task, registers EvtaVioCallback and then polls ad availability every 10 seconds, reporting only
 * changes to the controller. show() places a configured banner layout over the current activity
 * and passes its views to playAd. The state shared across calls is sdkInitialized, which is
 * written by the callback, lastAdAvailable and pollingJob, which the poller updates. initialize is
 * the only place that registers callbacks and starts polling.
 */
package audio.mob

import audio.EvtaVioUiConfig
import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import app.net2.Logger2
import app.net2.TaskScheduler
import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.evtavio.sdk.EvtavioConfig
import com.evtavio.sdk.EvtavioPlugin
import com.evtavio.sdk.data.enums.BannerSize
import com.evtavio.sdk.data.models.BannerConfiguration
import com.evtavio.sdk.data.models.CountdownConfiguration
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.data.models.ReportAdConfiguration
import com.evtavio.sdk.data.models.SkippableBannerAdConfiguration
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import kotlinx.coroutines.Job

/**
 * Wraps EvtavioPlugin for one ad unit, "skippable_320x50". Polling, availability, eCPM and
 * playback must all use that same id.
 */
object EvtaVioMediation {
    /**
     * Only EvtaVioCallback.onSDKInitialized sets this, and it is true only on SUCCESS. Until that
     * callback arrives, a second initialize() call starts another initialization.
     */
    internal var sdkInitialized = false
    /**
     * This is the last availability reported to the controller. Because it starts false, a first
     * poll returning false reports nothing, while a first poll returning true calls onAdLoaded.
     */
    private var lastAdAvailable = false
    /**
     * This is kept so that a restart can cancel the earlier loop. Without it, two initialize()
     * calls made before the SDK reports success would leave two pollers running against one
     * lastAdAvailable.
     */
    private var pollingJob: Job? = null

    private fun stopAdSafely() {
        EvtavioPlugin.instance.stopAd()
    }

    private fun showBannerAd(currentActivity: Activity, evtaVioUIConfig: EvtaVioUiConfig, bannerSize: BannerSize, progressBar: ProgressBar) {
        val inflater = currentActivity.layoutInflater
        // The layout is inflated without a parent, so addContentView's MATCH_PARENT params decide
        // its size, and it is drawn over the activity's existing content.
        val contentView = inflater.inflate(evtaVioUIConfig.evtaVioBannerUi, null)

        currentActivity.addContentView(
            contentView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        // These ids are looked up on the whole activity after the overlay is added. A missing id
        // yields null, which the non-null Kotlin types reject with an exception on the UI thread.
        val skipButton: TextView = currentActivity.findViewById<TextView>(evtaVioUIConfig.adSkip)
        val adTimerRectangle: TextView = currentActivity.findViewById<TextView>(evtaVioUIConfig.adTimerRectangle)
        val adContainer: ViewGroup = currentActivity.findViewById<ViewGroup>(evtaVioUIConfig.adRectangle)
        // The report views are created in code and are not added to any layout here.
        val adReportBackround = ImageView(currentActivity)
        val adReportButton = Button(currentActivity)
        val adReportCancelButton = Button(currentActivity)
        val adReportSubmitButton = Button(currentActivity)

        val adConfig = SkippableBannerAdConfiguration(
            bannerConfiguration = BannerConfiguration(
                bannerSize = bannerSize,
                adContainer = adContainer
            ),
            countdownConfiguration = CountdownConfiguration(
                adTimerContainer = adTimerRectangle,
                circularProgressBar = progressBar,
            ),
            reportAdConfiguration = ReportAdConfiguration(
                adReportBackground = adReportBackround,
                adReportButton = adReportButton,
            ),
            skipAdButton = skipButton,
            adReportCancelButton = adReportCancelButton,
            adReportSendButton = adReportSubmitButton,
        )

        val moment = Moment("0-1-0", null)

        // This must match the ad unit id that the polling, isAdAvailable and getEstimatedCpm use.
        EvtavioPlugin.instance.playAd(adConfig, "skippable_320x50", moment)
    }

    private fun startAvailabilityPolling() {
        pollingJob?.cancel()

        // The lambda runs every 10000 ms. Errors that TaskScheduler catches outside the lambda go
        // to handlePollingError.
        pollingJob = TaskScheduler.scheduleRoutineTask(
            {
                try {
                    val isAvailable = EvtavioPlugin.instance.isAdAvailable("skippable_320x50")

                    // Only notify if status changed
                    if (isAvailable != lastAdAvailable) {
                        // For example, polls of true, true, false lead to one onAdLoaded followed
                        // by one onAdLoadFailed, with nothing reported for the repeated true.
                        if (isAvailable) {
                            // The eCPM is read once, when the ad becomes available; if the SDK
                            // throws, it is 0f.
                            val estimatedCpm = getEstimatedCpm()
                            AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdLoaded(estimatedCpm)
                        } else {
                            AdmonMediation.instance.audioMediation.audioController.evtaVioController.onAdLoadFailed()
                        }
                        lastAdAvailable = isAvailable
                    }
                } catch (e: Exception) {
                    // After an exception lastAdAvailable stays unchanged, so the next tick tries
                    // the same transition again.
                    Logger2.e("Audio:", "EvtaVio: exception in ad availability polling:", e)
                }
            },
            10000L,
            { handlePollingError(it) }
        )
    }

    private fun handlePollingError(error: Exception) {
        Logger2.e("Audio:", "EvtaVio: error in ad availability polling job:", error)
    }

    private fun createCallback(): IEvtavioCallback = EvtaVioCallback()

    fun forceCloseAd() {
        // The !! throws if no activity is held; stopAd itself runs on the UI thread.
        val currentActivity = ActivityHolder.instance.activity!!
        currentActivity.runOnUiThread {
            stopAdSafely()
        }
    }

    fun getEstimatedCpm(): Float {
        return try {
            // This queries the SDK on every call and falls back to 0f on any exception, so 0f can
            // mean either no price or an error.
            EvtavioPlugin.instance.getAdEcpm("skippable_320x50").value
        } catch (e: Exception) {
            Logger2.e("Audio:", "EvtaVio: exception in getEstimatedCpm:", e)
            0f
        }
    }

    fun initialize(key: String, testMode: Boolean) {
        Logger2.d("Audio:", "AndroidEvtaVioMediation: Initialize evtavio ads")

        // The guard only takes effect after the success callback. Calls made while initialization
        // is still pending pass through.
        if (sdkInitialized) {
            Logger2.d("Audio:", "AndroidEvtaVioMediation: Already initialized, returning")
            return
        }

        // The work is posted to a background task, so initialize returns before the SDK, the
        // callbacks or the polling are set up.
        TaskScheduler.launchDefault({
            val config = EvtavioConfig.Builder()
                .onlySendContextualSignals(false)
                .sendGeoLocation(false)
                .forceTestAds(AdmonMediation.instance.admonConfig.testMode())
                .build()

            // Consent and geolocation are both sent as disabled. The !! throws inside the
            // background task if no activity is held.
            EvtavioPlugin.initialize(
                activity = ActivityHolder.instance.activity!!, //Uses the current running activity
                apiKey = key,
                gdprConsent = false,
                audiomobconfig = config
            )

            // set our callbacks immediately
            val evtavioCallback = createCallback()
            // Callbacks are registered right after the plugin initializes, so that
            // onSDKInitialized and later events reach EvtaVioCallback.
            EvtavioPlugin.instance.setCallbacks(evtavioCallback)

            // Start ad availability polling
            startAvailabilityPolling()
        })
    }

    /**
     * This asks the SDK directly instead of reading lastAdAvailable, so it can be ahead of what
     * the poller has reported.
     */
    fun isAdAvailable() : Boolean {
        return try {
            EvtavioPlugin.instance.isAdAvailable("skippable_320x50")
        } catch (e: Exception) {
            Logger2.e("Audio:", "EvtaVio: exception in isAdAvailable:", e)
            false
        }
    }

    /**
     * The lifecycle is paused before the ad; resumeAd undoes both steps in the same order.
     */
    fun pauseAd() {
        EvtavioPlugin.instance.pauseLifeCycle()
        EvtavioPlugin.instance.pauseAd()
    }

    fun resumeAd() {
        EvtavioPlugin.instance.resumeLifeCycle()
        EvtavioPlugin.instance.resumePausedAd()
    }

    fun show(screenBroadcastId: Int): Boolean {
        val currentActivity = ActivityHolder.instance.activity!!
        // The ProgressBar is created even when the config check below returns false.
        val progressBar = ProgressBar(currentActivity)
        val bannerSize = BannerSize.MOBILE_LEADERBOARD
        val evtaVioUIConfig = AdmonMediation.instance.admonConfig.getEvtaVioUIConfig(screenBroadcastId)
        // Returns false when this screen has no EvtaVio UI config, without calling the SDK.
        if (evtaVioUIConfig == null) {
            return false
        }
        // The try only covers posting to the UI thread. true means showBannerAd was queued, not
        // that an ad played, and exceptions thrown later inside showBannerAd are not caught here.
        return try {
            currentActivity.runOnUiThread {
                showBannerAd(currentActivity, evtaVioUIConfig, bannerSize, progressBar)
            }

            true
        } catch (e: Exception) {
            Logger2.e("Audio:", "EvtaVio: exception in showAd:", e)
            false
        }
    }
}
