package com.evtavio.sdk

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import com.evtavio.sdk.data.callbacks.AdEcpm
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.AdStatus
import com.evtavio.sdk.data.enums.BehaviorEnum
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.EvtavioBannerData
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.data.models.SkippableBannerAdConfiguration
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import com.evtavio.sdk.managers.AdPauseManager
import com.evtavio.sdk.managers.AdRequestManager
import com.evtavio.sdk.managers.ClickthroughManager
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.managers.NetworkModule
import com.evtavio.sdk.managers.PlaybackManager
import com.evtavio.sdk.managers.SessionManager
import com.evtavio.sdk.managers.SessionRequestBuilder
import com.evtavio.sdk.managers.UiManager
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.BannerLoaderService
import com.evtavio.sdk.services.FrequencyCapService
import com.evtavio.sdk.services.VolumeService
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.ErrorHandlerFactory
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.utility.AMDebug
import com.evtavio.sdk.utility.AdvertisingIdUtility
import com.evtavio.sdk.utility.DeviceUtility
import com.evtavio.sdk.utility.PermissionUtility
import com.evtavio.sdk.utility.RegulatoryService
import com.evtavio.sdk.utility.SharedPreferencesUtility
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The Evtavio audio-ad SDK's entry. initialize builds the services and requests the session
 * (once the advertising id is read); the session names the ad units, their availability and
 * prices, the endpoints and the frequency-cap window. playAd requests an ad for a unit, plays its
 * audio with the companion banner, countdown and skip button of the configuration, and reports
 * through the callbacks. A unit plays at most one ad per frequency-cap window.
 */
class EvtavioPlugin private constructor(
    activity: Activity,
    apiKey: String,
    gdprConsent: Boolean,
    private val config: EvtavioConfig
) {
    private val context: Context = activity.applicationContext
    private val main = Handler(Looper.getMainLooper())
    private val scope = CoroutineScope(Dispatchers.IO)
    private val debug = AMDebug()
    private val preferences = SharedPreferencesUtility(context)
    private val sessionRepository = SessionRepository(preferences)
    private val regulatoryService = RegulatoryService(context).apply {
        config.sendConsentStrings?.let { sendConsentStrings = it }
    }
    private val settings = EvtavioSettings(apiKey, context.packageName, config, PermissionUtility().hasBackgroundPermission(context))
    private val networkModule = NetworkModule()
    private val errorHandler: ErrorHandler =
        ErrorHandlerFactory(debug, settings, networkModule, sessionRepository, context.packageName).create()
    private val frequencyCapService = FrequencyCapService(sessionRepository)
    private val clickthroughManager = ClickthroughManager()
    private val uiManager = UiManager()
    private val pauseManager = AdPauseManager()
    private val playbackManager = PlaybackManager()
    private val bannerLoaderService = BannerLoaderService(context, errorHandler, clickthroughManager)
    private val adRequestManager = AdRequestManager(networkModule, sessionRepository, settings, regulatoryService, errorHandler)
    private val sendDeviceIds = config.sendAdvertisingId != false &&
        !(config.doNotSendAnyDeviceIdsForNonConsentedUsers == true && !gdprConsent)

    private var callbacks: IEvtavioCallback? = null
    private var initialized = false
    private var adStatus = AdStatus.IDLE
    private var playing: InternalAudioAd? = null
    private var playingUnit = ""
    private var configuration: AdConfiguration? = null

    private fun start() {
        val deviceId = preferences.getSharedPreferencesNullableString(DEVICE_ID_KEY, "")?.takeIf { it.isNotEmpty() }
            ?: UUID.randomUUID().toString().also { preferences.setSharedPreferencesString(DEVICE_ID_KEY, it) }
        val requestBuilder = SessionRequestBuilder(
            DeviceUtility(),
            regulatoryService,
            settings,
            SDK_VERSION,
            AdvertisingIdUtility(sendDeviceIds && config.sendAndroidIdAsAFallback != false),
            VolumeService(context.getSystemService(Context.AUDIO_SERVICE) as AudioManager, debug),
            deviceId
        )
        val sessionManager = SessionManager(debug, networkModule, requestBuilder, settings.apiKey, sessionRepository, errorHandler)
        sessionManager.onSessionUpdateSuccess = listOf {
            main.post {
                initialized = true
                callbacks?.onSDKInitialized(InitializationStatus.SUCCESS)
            }
        }
        requestBuilder.setSessionManager(sessionManager, context)

        clickthroughManager.onClickthroughPerformed.add { adUnit -> main.post { callbacks?.onAdClicked(adUnit) } }
        uiManager.onSkipClicked.add { finish(AdPlaybackStatus.SKIPPED) }
        adRequestManager.onAdReceived.add { adUnit, ad -> main.post { onAdReceived(adUnit, ad) } }
        adRequestManager.onAdRequestFailed.add { adUnit, _ ->
            main.post {
                if (adUnit == playingUnit && playing == null) {
                    playingUnit = ""
                    callbacks?.onAdFailed(adUnit, FailureReason.REQUEST_FAILED)
                }
            }
        }
        playbackManager.onAdReadyToPlay.add { behavior -> main.post { uiManager.showSkipButton(behavior == BehaviorEnum.SKIPPABLE) } }
        playbackManager.onAdPlaybackStarted.add { main.post { onPlaybackStarted() } }
        playbackManager.onAdPlaybackCompleted.add { _, _ -> main.post { finish(AdPlaybackStatus.FINISHED) } }
        playbackManager.onAdPaused.add { detail ->
            if (detail != null) {
                main.post {
                    errorHandler.recordError(UnknownError(message = "Playback failed: ${detail.code} ${detail.message}"))
                    finish(AdPlaybackStatus.FAILED)
                }
            }
        }
        pauseManager.onFirstPauseReasonAdded.add { reason -> pausePlayback(reason) }
        pauseManager.onAllPauseReasonsRemoved.add { resumePlayback() }

        scope.launch {
            val advertisingId = if (sendDeviceIds) {
                try {
                    AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
                } catch (e: Exception) {
                    ""
                }
            } else ""
            requestBuilder.onAdvertisingIdRetrieve(advertisingId)
        }
    }

    fun setCallbacks(callbacks: IEvtavioCallback) {
        this.callbacks = callbacks
    }

    fun getAdStatus(): AdStatus = adStatus

    fun isAdAvailable(adUnitId: String): Boolean {
        val unit = sessionRepository.adUnits.firstOrNull { it.id == adUnitId } ?: return false
        return initialized && unit.available && frequencyCapService.getAdCountForUnit(adUnitId) == 0
    }

    fun getAdEcpm(adUnitId: String): AdEcpm {
        val ecpm = sessionRepository.adUnits.firstOrNull { it.id == adUnitId }?.ecpm
        return AdEcpm(ecpm?.value ?: 0f, ecpm?.currency ?: "USD")
    }

    fun playAd(configuration: AdConfiguration, adUnitId: String, moment: Moment) {
        if (adStatus != AdStatus.IDLE || playingUnit.isNotEmpty() || !isAdAvailable(adUnitId)) {
            callbacks?.onAdFailed(adUnitId, FailureReason.REQUEST_FAILED)
            return
        }
        this.configuration = configuration
        playingUnit = adUnitId
        adRequestManager.bannerSize = (configuration as? SkippableBannerAdConfiguration)
            ?.bannerConfiguration?.bannerSize?.toInternal() ?: InternalBannerSize.NO_BANNER
        scope.launch { adRequestManager.requestAd(context, settings.forceTestAds, false, adUnitId, moment) }
    }

    fun pauseAd() = pauseManager.addPauseReason(PauseAdEnum.PauseMethodCalled)

    fun resumePausedAd() = pauseManager.removePauseReason(PauseAdEnum.PauseMethodCalled)

    fun pauseLifeCycle() = pauseManager.addPauseReason(PauseAdEnum.AppInBackground)

    fun resumeLifeCycle() = pauseManager.removePauseReason(PauseAdEnum.AppInBackground)

    fun stopAd() {
        if (playingUnit.isNotEmpty()) finish(AdPlaybackStatus.STOPPED)
    }

    private fun sequence(ad: InternalAudioAd?) =
        EvtavioAdSequence(playingUnit, listOfNotNull(ad?.id), (ad?.duration ?: 0L) / 1000f)

    private fun onAdReceived(adUnitId: String, ad: InternalAudioAd) {
        if (adUnitId != playingUnit || playing != null) return
        playing = ad
        val banner = ad.companionBanner
        callbacks?.onAdDataAvailable(
            EvtavioAdData(adUnitId, ad.id, banner?.let { EvtavioBannerData(it.url, it.mimeType, it.markup) })
        )
        uiManager.initializeUiElements(context, configuration)
        val container = (configuration as? SkippableBannerAdConfiguration)?.bannerConfiguration?.adContainer
        if (container != null) {
            bannerLoaderService.loadBanner(banner, adUnitId, container, null, { playing !== ad }) { result ->
                uiManager.onBannerDisplayed.toList().forEach { it(result) }
            }
        }
        val unit = sessionRepository.adUnits.firstOrNull { it.id == adUnitId }
        playbackManager.behavior = if (unit?.isSkippable == true) BehaviorEnum.SKIPPABLE else BehaviorEnum.NON_SKIPPABLE
        playbackManager.playAd(context, ad)
        if (unit?.isMuted == true) playbackManager.muteAd()
        if (pauseManager.hasPauseReasons) playbackManager.pause()
    }

    private fun onPlaybackStarted() {
        val ad = playing ?: return
        adStatus = if (pauseManager.hasPauseReasons) AdStatus.PAUSED else AdStatus.PLAYING
        frequencyCapService.updateImpressions(playingUnit)
        uiManager.startCountdown(ad.duration)
        callbacks?.onAdPlaybackStatusChanged(sequence(ad), AdPlaybackStatus.STARTED)
        ad.ecpm?.let { callbacks?.onAdPaid(EvtavioAdEcpm(playingUnit, ad.id, it.value, it.currency)) }
    }

    private fun pausePlayback(reason: PauseAdEnum) = main.post {
        if (playing == null) return@post
        playbackManager.pause()
        uiManager.pauseCountdown()
        adStatus = AdStatus.PAUSED
        callbacks?.onAdPlaybackPaused(reason)
        callbacks?.onAdPlaybackStatusChanged(sequence(playing), AdPlaybackStatus.PAUSED)
    }

    private fun resumePlayback() = main.post {
        if (playing == null) return@post
        playbackManager.resume()
        uiManager.resumeCountdown()
        adStatus = AdStatus.PLAYING
        callbacks?.onAdPlaybackStatusChanged(sequence(playing), AdPlaybackStatus.RESUMED)
    }

    private fun finish(status: AdPlaybackStatus) {
        val ad = playing
        val finished = sequence(ad)
        playbackManager.stop()
        uiManager.clear()
        playing = null
        playingUnit = ""
        adStatus = AdStatus.IDLE
        if (ad != null || status == AdPlaybackStatus.STOPPED) callbacks?.onAdPlaybackStatusChanged(finished, status)
    }

    companion object {
        private const val SDK_VERSION = "1.0.0"
        private const val DEVICE_ID_KEY = "device_id"
        private var plugin: EvtavioPlugin? = null

        /** The initialized SDK; throws before initialize. */
        @get:JvmName("instance")
        val instance: EvtavioPlugin
            get() = plugin ?: throw IllegalStateException("EvtavioPlugin.initialize has not been called")

        @JvmStatic
        fun getInstance(): EvtavioPlugin = instance

        /**
         * Starts the SDK once; later calls are ignored.
         */
        @JvmStatic
        @Synchronized
        fun initialize(activity: Activity, apiKey: String, gdprConsent: Boolean, audiomobconfig: EvtavioConfig) {
            if (plugin != null) return
            plugin = EvtavioPlugin(activity, apiKey, gdprConsent, audiomobconfig).also { it.start() }
        }
    }
}
