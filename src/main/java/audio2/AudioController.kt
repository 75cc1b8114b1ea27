/*
 * Gates and drives audio ad playback. After initialize or updateAdsEligibility sets
 * audioAdsEligibility, startRoutine runs canShowAudioAds every 10000 ms. Each pass clears and
 * rebuilds a bit mask of block reasons. When nothing blocks, the pass marks adInProgress,
 * optionally shows a countdown toaster, and after the countdown calls updateUiVariant and showAd2.
 * Routing methods check the AudioAdsCaching flag first and, when it is off, mostly use
 * audioMediatedLayerEligibility to choose between the evtaVioController/oblatecController pair and
 * oblatecController alone. The shared flags adInProgress, canShowAudioAd and placementNamePlaying
 * link the trigger, show, close, view-fail and screen-change callbacks.
 */
package audio2

import ad.game.config.AdFormatResolver
import admon.mediation.AdmonMediation
import admon.mediation.AudioAdsPlatform
import admon.mediation.AudioPlatformProvider
import app.audio.AudioAdsCaching
import app.net2.AdUtils
import app.net2.DeviceStats
import app.net2.FeatureEligibility
import app.net2.GameConfig
import app.net2.Logger2
import app.net2.TaskScheduler
import audio.ads.AudioAdCache
import audio.evtavio.EvtaVioAds
import audio.oblatec.OblatecAudioAdapter
import audio3.AudioFeatureController
import evtavio.EvtaVioAdapter
import kotlinx.coroutines.Job
import kotlinx.serialization.json.JsonObject

private const val TAG = "Audio:"

class AudioController {
    /**
     * Set to true at the start of every canShowAudioAds pass, and cleared by any blockAd call
     * during that pass. ViewFailRetryTask, a failed show schedule and an exception in the
     * countdown task set it back to true.
     */
    internal var canShowAudioAd = false // false deny - true allow

    /**
     * True from a successful trigger until a close, an opt-out, a view fail, or an empty or
     * "skipped" placement resets it. While it is true, canShowAudioAds returns early without
     * recording any block reason.
     */
    internal var adInProgress = false

    /**
     * Screen-supplied logo position stored by onScreenChange. -1 means none, and
     * getFinalLogoPosition then falls through to the overlap switch and the fallback.
     */
    private var defaultLogoPosition = -1

    /**
     * Set by onScreenChange and onWordClear. -1 means no fallback, which makes
     * getFinalLogoPosition return -1 and block the ad with grid_cell_overlap.
     */
    private var fallbackLogoPosition = -1

    /**
     * Set through setIsAudioAdCanceledByUser and read when the countdown task fires.
     * canShowAudioAds clears it before each new toaster.
     */
    private var audioAdCanceledByUser = false

    /**
     * Result of getFinalLogoPosition from the latest canShowAudioAds pass that reached that step.
     * It is passed to both toasters and to updateUiVariant.
     */
    private var logoPosition = -1

    // Task responsible for routine checking ads availability
    private var routineTask: Job? = null
    /**
     * Set to true only when showAd2 takes the CPM comparison path. checkAndRetryOnViewFail clears
     * it, so each such show gets at most one retry.
     */
    private var retryAllowed = false

    /**
     * Holds the eligibility value that initialize receives while the UID token is still pending.
     */
    var consentStatus = false
    val audioPlatform: AudioAdsPlatform = AudioPlatformProvider.getAudioPlatform()
    val audioFeatureController = AudioFeatureController()
    /**
     * Both adapters receive this controller, so they can call back into it.
     */
    val evtaVioController = EvtaVioAdapter(this)
    val oblatecController = OblatecAudioAdapter(this)

    val destroyCount: Int
        get() = audioFeatureController.audioMediatedLayer.getAudioMediationDestroyCount()

    /**
     * Network name of the ad now playing: "oblatec", "evtavio" or "inmobi". "" means nothing is
     * playing, and most checks treat "skipped" the same as "".
     */
    internal var placementNamePlaying: String = ""
        internal set

    /**
     * Only updateAdsEligibility sets this to true. canShowAudioAds clears it when the payer/no-ads
     * check fails, which stops the routine on the next pass.
     */
    var audioAdsEligibility = false
        private set

    /**
     * Reset on every isAdAvailable2 call. It is set only when the caching controller reports an ad
     * but a failed volume check, and canShowAudioAds then records sound_check_failed instead of
     * ad_not_available.
     */
    private var soundCheckFailed = false

    // Trigger failure reasons: bit i of the mask and entry i of the arrays belong to reason i
    private var blockReasonMask = 0

    /**
     * Must be larger than every index in AdFormatResolver.AD_AUDIO_AD_TRACKING_PRIORITY, because
     * blockAd writes both arrays at that index.
     */
    private val reasonCount = 12

    private var blockReasonFlags = IntArray(reasonCount)
    /**
     * canShowAudioAds replaces this with "0" entries on each pass, so reasons that were not hit
     * are reported as "0".
     */
    private var blockReasonDetails = arrayOfNulls<String>(reasonCount)
    private val separator = "_"

    /**
     * Set by initialize when the UID token is pending. It marks that updateAdsEligibility still
     * has to run with consentStatus.
     */
    var isOblatecSdkInitPending = false

    /**
     * Schedules the game's close callback 1000 ms later, but clears adInProgress and records close
     * times right away. The routine can therefore count the cooldown from this moment without
     * waiting for the callback.
     */
    fun afterAudioAdClose() {
        TaskScheduler.scheduleTask({
            AdmonMediation.instance.audioMediationListeners!!.onAudioAdClosed()
            // The end toaster and its toaster_close event happen only when a countdown time is
            // configured, matching the start toaster in canShowAudioAds.
            if (audioFeatureController.audioSurfacing.audioCountdownTime > 0) {
                AdmonMediation.instance.audioMediationListeners!!.showAudioAdToasterOnEnd(logoPosition)
                AdmonMediation.instance.audioMediation.trackAd(
                    "toaster_close",
                    AdmonMediation.instance.applicationData.screen + "." + AdmonMediation.instance.applicationData.puzzle,
                    "true",
                    "",
                    "",
                )
            }
        }, 1000) {
            Logger2.e(
                TAG,
                "Could not schedule audio ads close callback to game",
                it,
            )
        }

        adInProgress = false

        AdmonMediation.instance.applicationData.setLastAudioCloseTime()

        // A "skipped" marker is left in place. Any other name is cleared through
        // setPlacementNamePlaying, which also resets adInProgress.
        if (placementNamePlaying != "skipped") {
            setPlacementNamePlaying("")
        }
        // A failure here is logged and swallowed, so the close handling above still counts as
        // done.
        try {
            AdmonMediation.instance.applicationData.setTimeSinceLastAudio(0L)
            AdmonMediation.instance.applicationData.setLastAudioCloseTimestamp(
                AdUtils.getCurrentTimestamp(),
            )
        } catch (e: Exception) {
            Logger2.e(
                TAG,
                "AudioController, caught exception $e while updating time since last close for audio",
            )
        }
    }

    /**
     * Counts the view on this puzzle and sets the gap to audioPuzzleGap + 1. For example,
     * audioPuzzleGap 2 gives a gap of 3, which resetAudioAdsParams lowers by one per call.
     */
    fun afterAudioAdView() {
        AdmonMediation.instance.audioMediation.audioMediationData!!.numAudioSeenOnAPuzzle += 1
        AdmonMediation.instance.audioMediation.audioMediationData!!.audioAdPuzzleGap = audioFeatureController.audioSurfacing.audioPuzzleGap + 1
        AdmonMediation.instance.applicationData.setLastAudioViewTime()
        AdmonMediation.instance.audioMediationListeners!!.onAudioAdDisplayed()
    }

    /**
     * One trigger evaluation. Every failed check goes through blockAd, so all reasons are
     * collected instead of stopping at the first. The ad is shown only if no check cleared
     * canShowAudioAd, and a failure is reported only when the reason set changed in a way that
     * matters.
     */
    fun canShowAudioAds() {
        Logger2.d(TAG, "AudioController: canShowAudioAds 0")

        canShowAudioAd = true
        // The previous mask is kept so a failure is reported only when the reasons change, not on
        // every 10000 ms pass.
        val oldBlockReasonMask = blockReasonMask
        blockReasonMask = 0
        blockReasonFlags = IntArray(reasonCount)
        blockReasonDetails = Array<String?>(reasonCount) { "0" }

        // The routine is stopped here. Only updateAdsEligibility restarts it, through
        // startRoutine.
        if (!audioAdsEligibility) {
            cancelRoutine()
            return
        }

        Logger2.d(TAG, "AudioController: canShowAudioAds 1")

        // These states return without calling blockAd, so the mask stays 0 and nothing is
        // reported. The next pass then compares against 0 and may report the same reasons again.
        if (adInProgress ||
            !isOnTriggerScreen() ||
            AdmonMediation.instance.applicationData.appPause ||
            (placementNamePlaying.isNotEmpty() && placementNamePlaying != "skipped") ||
            AdmonMediation.instance.mediation.isAnyFullScreenAdPlaying()
        ) {
            return
        }

        Logger2.d(TAG, "AudioController: canShowAudioAds 2")

        // check PNP status
        if (!FeatureEligibility.isUserPayerFlagEligible(audioFeatureController.audioSurfacing.payerFlag) || AdmonMediation.instance.featureController.historicalClient.getUserNoAdsStatus()) {
            // Clearing eligibility makes the next pass cancel the routine at the eligibility
            // check.
            audioAdsEligibility = false
            blockAd("pnp_status", "1")
        }

        Logger2.d(TAG, "AudioController: canShowAudioAds 3")

        // check sound status
        if (!audioFeatureController.audioSurfacing.isSoundSwitchEnabled && !AdmonMediation.instance.applicationData.appSoundStatus) {
            blockAd("sound_not_on", "1")
        }

        Logger2.d(TAG, "AudioController: canShowAudioAds 4")

        // UI: Logo position
        logoPosition = getFinalLogoPosition()
        if (logoPosition == -1) {
            blockAd("grid_cell_overlap", "1")
        }

        Logger2.d(TAG, "AudioController: canShowAudioAds 5")

        // check audio ads puzzle gap
        if (AdmonMediation.instance.audioMediation.audioMediationData!!.audioAdPuzzleGap > 0 &&
            AdmonMediation.instance.audioMediation.audioMediationData!!.numAudioSeenOnAPuzzle <= 0
        ) {
            blockAd(
                "puzzle_gap_limit",
                "${AdmonMediation.instance.audioMediation.audioMediationData!!.audioAdPuzzleGap}",
            )
        }

        Logger2.d(TAG, "AudioController: canShowAudioAds 6")

        // check cooldown
        var timeSinceLastClose: Long
        var maxTime: Long = 0

        // Index 0 is audio, 1 is interstitial and 2 is rewarded. Each entry is active only when
        // its switch equals 1.
        val cooldownSwitches =
            audioFeatureController.audioSurfacing.lastAdsSwitch // switches for the audio, interstitial and rewarded cooldowns
        val cooldownTimes = audioFeatureController.audioSurfacing.timeLastAds // cooldown times for the audio, interstitial and rewarded ads
        val cTime = AdUtils.getCurrentTimestamp()

        // The audio cooldown is recorded whenever time remains. The interstitial and rewarded
        // cooldowns are recorded only when their remaining time exceeds the longest one found so
        // far. For example, audio 30 and interstitial 20 record only audio_ad_cooldown, while
        // audio 30 and interstitial 45 record both.
        if (cooldownSwitches[0].toInt() == 1) {
            timeSinceLastClose =
                cTime - AdmonMediation.instance.applicationData.lastAudioCloseTime
            val remainingTime = cooldownTimes[0].toLong() - timeSinceLastClose
            if (timeSinceLastClose <= cooldownTimes[0].toInt()) { // last audio
                if (remainingTime > 0) {
                    blockAd("audio_ad_cooldown", "$remainingTime")
                    maxTime = maxOf(maxTime, remainingTime)
                }
            }
        }
        if (cooldownSwitches[1].toInt() == 1) {
            timeSinceLastClose =
                cTime - AdmonMediation.instance.applicationData.lastInterstitialCloseTime
            val remainingTime = cooldownTimes[1].toLong() - timeSinceLastClose
            if (timeSinceLastClose <= cooldownTimes[1].toInt()) {
                // last interstitial
                if (remainingTime > maxTime) {
                    blockAd("it_ad_cooldown", "$remainingTime")
                    maxTime = maxOf(maxTime, remainingTime)
                }
            }
        }
        if (cooldownSwitches[2].toInt() == 1) {
            timeSinceLastClose =
                cTime - AdmonMediation.instance.applicationData.lastRewardedVideoCloseTime
            val remainingTime = cooldownTimes[2].toLong() - timeSinceLastClose
            if (timeSinceLastClose <= cooldownTimes[2].toInt()) { // last w2e
                if (remainingTime > maxTime) {
                    blockAd("w2e_ad_cooldown", "$remainingTime")
                    maxTime = maxOf(maxTime, remainingTime)
                }
            }
        }

        Logger2.d(TAG, "AudioController: canShowAudioAds 7")

        // check time from puzzle open
        val puzzleOpenTime = AdmonMediation.instance.applicationData.puzzleOpenTime
        val timeFromPuzzleOpen = cTime - puzzleOpenTime
        val requiredTimeFromPuzzleOpen = audioFeatureController.audioSurfacing.timeFromPuzzleStart
        val remainingTime = requiredTimeFromPuzzleOpen - timeFromPuzzleOpen
        // maxTime is not updated here, and the reason is recorded only if it outlasts every active
        // cooldown. For example, with maxTime 40 and 25 remaining, nothing is recorded, but the ad
        // stays blocked by the cooldown already recorded.
        if (timeFromPuzzleOpen <= requiredTimeFromPuzzleOpen) {
            if (remainingTime > maxTime) {
                blockAd("puzzle_open_cooldown", "$remainingTime")
            }
        }

        Logger2.d(TAG, "AudioController: canShowAudioAds 8")

        // Puzzle clear / invalid puzzle
        if (AdmonMediation.instance.applicationData.puzzleClearThresholdStatus) {
            blockAd(
                "puzzle_left_words",
                "${AdmonMediation.instance.applicationData.puzzleLeftWords}",
            )
        }

        Logger2.d(TAG, "AudioController: canShowAudioAds 9")

        // Audio count limit
        if (AdmonMediation.instance.audioMediation.audioMediationData!!.numAudioSeenOnAPuzzle >=
            audioFeatureController.audioSurfacing.maxAudioAdsLimit
        ) {
            blockAd(
                "audio_ads_seen_limit",
                "${AdmonMediation.instance.audioMediation.audioMediationData!!.numAudioSeenOnAPuzzle}",
            )
        }

        Logger2.d(TAG, "AudioController: canShowAudioAds 10")

        // check audio ads availability
        if (!isAdAvailable2()) {
            if (soundCheckFailed) {
                blockAd("sound_check_failed", "-1")
            } else {
                blockAd("ad_not_available", "1")
            }
        }

        Logger2.d(TAG, "AudioController: canShowAudioAds 11")

        // game specific check
        if (AdmonMediation.instance.audioMediationListeners != null) {
            val isGameSpecificFail = AdmonMediation.instance.audioMediationListeners!!.isGameSpecificAudioTriggerFail()
            if (isGameSpecificFail) {
                blockAd("game_specific", "1")
            }
        }
        // show the ad
        if (canShowAudioAd) {
            audioAdCanceledByUser = false
            adInProgress = true

            if (audioFeatureController.audioSurfacing.audioCountdownTime > 0) {
                AdmonMediation.instance.audioMediationListeners!!.showAudioAdToasterOnStart(
                    audioFeatureController.audioSurfacing.audioCountdownTime,
                    logoPosition,
                )
                AdmonMediation.instance.audioMediation.trackAd(
                    "toaster_view",
                    AdmonMediation.instance.applicationData.screen + "." + AdmonMediation.instance.applicationData.puzzle,
                    "true",
                    "",
                    "",
                )
            }
            // Checked right after the start toaster, so a cancel set during
            // showAudioAdToasterOnStart skips scheduling and is recorded as an opt-out.
            if (!audioAdCanceledByUser) {
                // after the countdown, show the ad unless the user opted out or left the trigger screen
                TaskScheduler.scheduleTask({
                    try {
                        // The screen is checked again because the user may have left the trigger
                        // screen during the countdown.
                        if (!audioAdCanceledByUser && isOnTriggerScreen()) {
                            AdmonMediation.instance.audioMediation.trackAd(
                                "ad_trigger",
                                AdmonMediation.instance.applicationData.screen + "." + AdmonMediation.instance.applicationData.puzzle,
                                "success",
                                "",
                                "",
                            )
                            updateUiVariant()
                            showAd2()
                            // If no network has set placementNamePlaying within 5000 ms,
                            // ViewFailRetryTask releases adInProgress and reports a view_fail.
                            TaskScheduler.scheduleTask(ViewFailRetryTask(this), 5000L) {
                                Logger2.e(
                                    TAG,
                                    "Could not schedule audio ads view fail",
                                    it,
                                )
                            }
                        } else {
                            // An opt-out still records view and close times, so cooldown and gap
                            // checks start as if an ad had played.
                            audioAdCanceledByUser = false
                            adInProgress = false
                            AdmonMediation.instance.applicationData.setLastAudioViewTime()
                            AdmonMediation.instance.applicationData.setLastAudioCloseTime()
                            AdmonMediation.instance.audioMediation.trackAd(
                                "ad_trigger",
                                AdmonMediation.instance.applicationData.screen + "." + AdmonMediation.instance.applicationData.puzzle,
                                "fail",
                                "user_opt_out",
                                "",
                            )
                        }
                    } catch (e: Exception) {
                        Logger2.e(
                            TAG,
                            "AudioController: canShowAudioAds: exception in scheduled task: ${e::class.simpleName}",
                            e,
                        )
                        // After a failure inside the countdown task, the flags are released so the
                        // next routine pass can try again.
                        canShowAudioAd = true
                        adInProgress = false
                    }
                }, ((audioFeatureController.audioSurfacing.audioCountdownTime * 1000) + 500).toLong()) {
                    Logger2.e(
                        TAG,
                        "Could not schedule audio ads show",
                        it,
                    )
                    canShowAudioAd = true
                    adInProgress = false
                }
            } else {
                audioAdCanceledByUser = false
                adInProgress = false
                AdmonMediation.instance.applicationData.setLastAudioViewTime()
                AdmonMediation.instance.applicationData.setLastAudioCloseTime()
                AdmonMediation.instance.audioMediation.trackAd(
                    "ad_trigger",
                    AdmonMediation.instance.applicationData.screen + "." + AdmonMediation.instance.applicationData.puzzle,
                    "fail",
                    "user_opt_out",
                    "",
                )
            }
        } else {
            Logger2.d(TAG, "AudioController: can't show audio ad")
            // With detailed tracking, any change to a non-zero mask is reported. Otherwise only a
            // change in the highest-priority reason is reported. For example, old 0b0010 and new
            // 0b0110 report only when detailed, while old 0b0100 and new 0b0110 report in both
            // modes.
            if (audioFeatureController.audioSurfacing.detailedTrackingSwitch == 1 &&
                oldBlockReasonMask != blockReasonMask &&
                blockReasonMask != 0
            ) {
                reportTriggerFailure()
                return
            }
            if (firstReasonIndex(oldBlockReasonMask) !=
                firstReasonIndex(blockReasonMask)
            ) {
                reportTriggerFailure()
            }
        }
    }

    /**
     * Stores the logo positions and then decides whether a playing ad survives the screen change.
     * screenSwitch[0] rules for normal screens and screenSwitch[1] for popups. Value 0 closes the
     * ad off trigger screens. Value 1 also keeps it on continue screens, or, for popups, keeps it
     * only on trigger screens not listed as discontinue popups. Any other value leaves the ad
     * playing.
     */
    fun onScreenChange(
        logoPosition: Int,
        fallbackLogoPosition: Int,
    ) {
        defaultLogoPosition = logoPosition
        // The fallback priority is an explicit position, then fallbackSwitch if it is listed in
        // the colon-separated audioAdUi string, then -1. For example, "1:3:5" with fallbackSwitch
        // 3 gives 3, and fallbackSwitch 4 gives -1.
        if (fallbackLogoPosition != -1) {
            this.fallbackLogoPosition = fallbackLogoPosition
        } else if (listOf(*GameConfig.audioAdUi().split(":").toTypedArray()).contains(audioFeatureController.audioSurfacing.fallbackSwitch.toString())) {
            this.fallbackLogoPosition = audioFeatureController.audioSurfacing.fallbackSwitch
        } else {
            this.fallbackLogoPosition = -1
        }

        // With nothing playing there is nothing to close, so adInProgress is simply released.
        if (placementNamePlaying.isEmpty() || placementNamePlaying == "skipped") {
            adInProgress = false
            return
        }

        val screen = AdmonMediation.instance.applicationData.screen
        val isPopup = AdmonMediation.instance.applicationData.popup

        // A screen matches when a configured entry contains its name as a substring, the same rule
        // isOnTriggerScreen uses.
        val isTriggerScreen = AdmonMediation.instance.admonConfig.audioTriggerScreens.any { it.contains(screen) }

        val screenSwitch = audioFeatureController.audioSurfacing.screenSwitch

        if (screenSwitch.isNotEmpty() && !isPopup) {
            when (screenSwitch[0].toInt()) {
                0 -> {
                    if (!isTriggerScreen) {
                        forceCloseAd()
                    }
                }
                1 -> {
                    val canContinue = isTriggerScreen ||
                        AdmonMediation.instance.admonConfig.audioContinueScreens.any { it.contains(screen) }
                    if (!canContinue) {
                        forceCloseAd()
                    }
                }
            }
        }
        if (screenSwitch.size > 1 && isPopup) {
            when (screenSwitch[1].toInt()) {
                0 -> {
                    if (!isTriggerScreen) {
                        forceCloseAd()
                    }
                }
                1 -> {
                    if (isTriggerScreen &&
                        AdmonMediation.instance.admonConfig.audioDiscontinuePopups.none { it.contains(screen) }
                    ) {
                        return
                    }
                    forceCloseAd()
                }
            }
        }
    }

    /**
     * The routine runs only while the activity is resumed, and startRoutine ignores a second
     * start. On pause while a full-screen ad is playing, any playing audio ad is force-closed
     * instead of paused. Otherwise the pause or resume goes to whichever path is active, and
     * outside the mediated layer only an Oblatec placement is forwarded.
     */
    fun handleActivityState(isResume: Boolean) {
        if (isResume) {
            startRoutine()
        } else {
            cancelRoutine()
        }

        if (!isResume && AdmonMediation.instance.mediation.isAnyFullScreenAdPlaying()) {
            if (placementNamePlaying.isNotEmpty()) {
                forceCloseAd()
            }
        } else if (AudioAdsCaching.getIsFeatureEnabled()) {
            if (isResume) {
                EvtaVioAds.onResume()
                AudioAdCache.onResume()
            } else {
                EvtaVioAds.onPause()
                AudioAdCache.onPause()
            }
            Logger2.d(
                TAG,
                "AudioController: handleActivityState: AudioAdsCaching ENABLED - isResume=$isResume, activity state handled by ad models",
            )
        } else if (audioFeatureController.audioMediatedLayerEligibility) {
            Logger2.d(
                TAG,
                "AudioController: handleActivityState: AudioMediatedLayer ENABLED - isResume=$isResume",
            )
            when (placementNamePlaying) {
                "evtavio" -> evtaVioController.handleActivityState(isResume)
                "oblatec" -> oblatecController.handleActivityState(isResume)
            }
        } else {
            if (placementNamePlaying == "oblatec") {
                oblatecController.handleActivityState(isResume)
            }
        }
    }

    fun forceDestroyAds(mediationName: String) {
        when (mediationName) {
            "oblatec" -> {}
            "evtavio" -> {
                // Naming "evtavio" destroys the Oblatec ad. Every other name has no effect.
                oblatecController.destroyAd(true)
            }
            "inmobi" -> {} // no real function
            else -> {
                Logger2.d(
                    TAG,
                    "AudioController: forceDestroyAds: no case match found: $mediationName",
                )
            }
        }
    }

    fun onAudioImpressionReceived(
        networkName: String,
        placementId: String,
        adType: String,
        sessionId: String,
        revenue: Double,
    ) {
        AdmonMediation.instance.audioMediation.trackILRDWithNetwork(networkName, placementId, adType, sessionId, revenue)
        // Only Oblatec impressions are also forwarded to the feature controller.
        if (networkName == "oblatec") {
            AdmonMediation.instance.featureController.onAudioImpressionReceived(
                "oblatec",
                revenue,
                2,
            )
        }
    }

    fun getSessionData(data: JsonObject): JsonObject {
        return audioFeatureController.getSessionData(data)
    }

    /**
     * Returns false for an empty screen name. Otherwise it uses the substring match against
     * audioTriggerScreens.
     */
    private fun isOnTriggerScreen(): Boolean {
        if (AdmonMediation.instance.applicationData.screen.isEmpty()) return false
        var isAudioTriggerScreen = false
        for (s in AdmonMediation.instance.admonConfig.audioTriggerScreens) {
            if (s.contains(AdmonMediation.instance.applicationData.screen)) {
                isAudioTriggerScreen = true
                break
            }
        }
        return isAudioTriggerScreen
    }

    /**
     * Called per puzzle reset. It clears the seen count and lowers a positive gap by one. Starting
     * from a gap of 3 after a view, the first two calls leave it at 2 and then 1, both still
     * blocking, and the third call reaches 0 and allows ads again.
     */
    fun resetAudioAdsParams() {
        defaultLogoPosition = -1
        fallbackLogoPosition = -1
        val audioAdPuzzleGap = AdmonMediation.instance.audioMediation.audioMediationData!!.audioAdPuzzleGap
        AdmonMediation.instance.audioMediation.audioMediationData!!.numAudioSeenOnAPuzzle =
            0
        if (audioAdPuzzleGap > 0) AdmonMediation.instance.audioMediation.audioMediationData!!.audioAdPuzzleGap =
            audioAdPuzzleGap - 1 else AdmonMediation.instance.audioMediation.audioMediationData!!.audioAdPuzzleGap = 0
    }

    /**
     * Uses the same fallback priority as onScreenChange, with the word-clear position taking the
     * place of the screen-supplied one.
     */
    fun onWordClear(logoPosition: Int) {
        // word clear callback
        if (logoPosition != -1) {
            fallbackLogoPosition = logoPosition
        } else if (listOf(*GameConfig.audioAdUi().split(":").toTypedArray()).contains(audioFeatureController.audioSurfacing.fallbackSwitch.toString())) {
            fallbackLogoPosition = audioFeatureController.audioSurfacing.fallbackSwitch
        } else {
            fallbackLogoPosition = -1
        }
    }

    /**
     * An empty or "skipped" name releases adInProgress. A real name that arrives while the app is
     * paused runs the pause path at once, which cancels the routine and pauses or closes the new
     * ad.
     */
    fun setPlacementNamePlaying(value: String) {
        placementNamePlaying = value
        if (value.isEmpty() || placementNamePlaying == "skipped") {
            adInProgress = false
            return
        }
        if (AdmonMediation.instance.applicationData.appPause) {
            handleActivityState(false)
        }
    }

    /**
     * Close timestamps are written only if a placement is playing. The ad_force_close event always
     * fires, with the time since the last view and the placement name. This method does not itself
     * change placementNamePlaying or adInProgress.
     */
    fun forceCloseAd() {
        try {
            if (placementNamePlaying != "") {
                AdmonMediation.instance.applicationData.setTimeSinceLastAudio(0L)
                AdmonMediation.instance.applicationData.setLastAudioCloseTimestamp(
                    AdUtils.getCurrentTimestamp(),
                )
            }
        } catch (e: Exception) {
            Logger2.e(
                TAG,
                "AudioController, caught exception $e while updating time since last close for audio",
            )
        }

        // USE CACHING FEATURE FLAG to decide which ad to close
        if (AudioAdsCaching.getIsFeatureEnabled()) {
            Logger2.d(
                TAG,
                "AudioController: forceCloseAd: AudioAdsCaching ENABLED - using AudioCachingController",
            )

            // On the caching path the close goes to the caching controller whatever
            // placementNamePlaying holds. It is skipped silently if the decision maker or its
            // controller is null.
            AdmonMediation.instance.mediation.decisionMaker?.audioCachingController?.forceCloseAd()
        } else {
            when (placementNamePlaying) {
                "oblatec" -> oblatecController.forceCloseAd()
                "inmobi" -> {} // no real function
                "evtavio" -> evtaVioController.forceCloseAd()
                else -> {
                    Logger2.d(
                        TAG,
                        "AudioController: forceCloseAd: no case match found: $placementNamePlaying",
                    )
                }
            }
        }

        AdmonMediation.instance.audioMediation.trackAd(
            "ad_force_close",
            AdmonMediation.instance.applicationData.screen + "." + AdmonMediation.instance.applicationData.puzzle,
            "${AdUtils.getCurrentTimestamp() - AdmonMediation.instance.applicationData.lastAudioViewTime}",
            placementNamePlaying,
            "",
        )
    }

    // check if one of the ad available or not
    fun isAdAvailable2(): Boolean {
        soundCheckFailed = false
        try {
            // USE CACHING FEATURE FLAG
            if (AudioAdsCaching.getIsFeatureEnabled()) {
                val result =
                    AdmonMediation.instance.mediation.decisionMaker?.audioCachingController?.isAnyAdAvailable()
                        ?: Pair(false, false)
                val availability = result.first
                val volumeCheck = result.second

                Logger2.d(
                    TAG,
                    "AudioController: isAdAvailable: AudioAdsCaching ENABLED - using AudioCachingController, available=$availability, volumeCheck=$volumeCheck",
                )

                if (availability && !volumeCheck) {
                    soundCheckFailed = true
                    return false
                }

                return availability
            } else if (audioFeatureController.audioMediatedLayerEligibility) {
                Logger2.d(
                    TAG,
                    "AudioController: isAdAvailable: AudioMediatedLayer ENABLED - checking Oblatec/EvtaVio availability",
                )

                val deviceVolume = DeviceStats.instance.getDeviceVolumePercentage()
                Logger2.d(
                    TAG,
                    "AudioController: isAdAvailable device volume comparison: $deviceVolume ${audioFeatureController.audioMediatedLayer.getAudioMediationSoundCheckLimit()}",
                )

                // At or below the volume limit only Oblatec counts as available, matching the show
                // path, which sends low-volume shows to Oblatec.
                if (deviceVolume <= audioFeatureController.audioMediatedLayer.getAudioMediationSoundCheckLimit()) {
                    // If device volume not enough, then check for oblatec to play only
                    return oblatecController.isAdAvailable()
                } else {
                    return evtaVioController.isAdAvailable() || oblatecController.isAdAvailable()
                }
            }
        } catch (e: Exception) {
            Logger2.e(
                TAG,
                "AudioController: exception while checking ad availability",
                e,
            )
        }

        // IF Audio Mediated Layer is off then check for oblatec sdk being on
        Logger2.d(
            TAG,
            "AudioController: isAdAvailable: No mediation layer - using Oblatec only",
        )
        // An exception in either branch also ends here, so availability falls back to Oblatec alone.
        return oblatecController.isAdAvailable()
    }

    /**
     * Always clears canShowAudioAd, even for a type missing from the priority map, which is only
     * logged. A mapped type sets its bit, flag and detail. For example, priority 3 sets mask bit
     * 8, flags[3] = 1 and details[3] = value.
     */
    private fun blockAd(
        type: String,
        value: String,
    ) {
        canShowAudioAd = false
        if (!AdFormatResolver.AD_AUDIO_AD_TRACKING_PRIORITY.containsKey(type)) {
            Logger2.e(
                TAG,
                "AudioController: audioAds: trigger fail reason not in the tracking map: $type $value",
            )
            return
        }
        val reasonBit =
            1 shl
                AdFormatResolver
                    .AD_AUDIO_AD_TRACKING_PRIORITY[type]!!
                    .toInt()
        blockReasonMask = blockReasonMask or reasonBit
        blockReasonFlags[AdFormatResolver.AD_AUDIO_AD_TRACKING_PRIORITY[type]!!.toInt()] = 1
        blockReasonDetails[AdFormatResolver.AD_AUDIO_AD_TRACKING_PRIORITY[type]!!.toInt()] = value
        Logger2.d(
            TAG,
            "AudioController: audioAds: not showing audio ad because: $type $value",
        )
    }

    // index of the highest-priority (lowest) set reason bit, -1 when none is set
    private fun firstReasonIndex(mask: Int): Int {
        if (mask == 0) return -1
        return mask.countTrailingZeroBits()
    }

    // audio trigger failure tracking
    private fun reportTriggerFailure() {
        val eventName =
            if (audioFeatureController.audioSurfacing.detailedTrackingSwitch == 1) {
                "ad_trigger_detailed"
            } else {
                "ad_trigger"
            }
        AdmonMediation.instance.audioMediation.trackAd(
            "audio",
            eventName,
            AdmonMediation.instance.applicationData.screen + "." + AdmonMediation.instance.applicationData.puzzle,
            "fail",
            blockReasonFlags.joinToString(separator),
            blockReasonDetails.joinToString(separator) { it ?: "" },
        )
    }

    /**
     * The null check keeps only one periodic task alive. cancelRoutine must null the field so that
     * a later start can schedule again.
     */
    private fun startRoutine() {
        if (routineTask != null) return

        routineTask =
            TaskScheduler.scheduleRoutineTask({
                canShowAudioAds()
            }, 10000L) {
                Logger2.e(
                    TAG,
                    "Could not schedule audio ads check after every 10 seconds",
                    it,
                )
            }
    }

    private fun cancelRoutine() {
        routineTask?.cancel()
        // Setting the field to null lets the next startRoutine call schedule a new task.
        routineTask = null
    }

    suspend fun initialize(isAdsFeatureEligibleByPlatformDecisionMaker: Boolean) {
        Logger2.d(TAG, "AudioController: initialize")

        // This runs before updateAdsEligibility, which reads the eligibility flags of
        // audioFeatureController.
        audioFeatureController.initialize()

        // While the UID token is pending, the eligibility result is stored and
        // isOblatecSdkInitPending is set so it can be applied later.
        if (AdmonMediation.instance.featureController.uidIntegration.shouldWaitForUidToken()) {
            consentStatus = isAdsFeatureEligibleByPlatformDecisionMaker
            isOblatecSdkInitPending = true
        } else {
            updateAdsEligibility(isAdsFeatureEligibleByPlatformDecisionMaker)
        }
    }

    /**
     * Order matters. The surfacing gate runs first, then the caching controller is set up, then
     * consent, the daily counter reset and the SDK setup for the active path, and finally the
     * routine starts. When surfacing is ineligible it returns without cancelling a running
     * routine, and the next canShowAudioAds pass cancels it.
     */
    fun updateAdsEligibility(isAdEligibleBySurfacing: Boolean) {
        if (!audioFeatureController.audioSurfacingEligibility) {
            audioAdsEligibility = false
            return
        }
        audioAdsEligibility = true

        if (AudioAdsCaching.getIsFeatureEnabled()) {
            // decisionMaker is dereferenced with !! here, so it has to exist whenever caching is
            // enabled.
            AdmonMediation.instance.mediation.decisionMaker!!.initAudioCachingController()
        }

        if (isAdEligibleBySurfacing) {
            grantConsent()
        } else {
            revokeConsent()
        }

        // On the first session of the day the puzzle gap and the seen count both restart at 0.
        if (AdmonMediation.instance.applicationData.firstSessionOfTheDay) {
            AdmonMediation.instance.audioMediation.audioMediationData!!.audioAdPuzzleGap =
                0
            AdmonMediation.instance.audioMediation.audioMediationData!!.numAudioSeenOnAPuzzle =
                0
        }

        // When AudioAdsCaching is enabled, AudioMediatedLayer SDK initialization is skipped
        if (AudioAdsCaching.getIsFeatureEnabled()) {
            Logger2.d(
                TAG,
                "AudioController: updateAdsEligibility: AudioAdsCaching is ENABLED - skipping AudioMediatedLayer SDK initialization",
            )
            Logger2.d(
                TAG,
                "AudioController: updateAdsEligibility: AudioSurfacing will still control surfacing, AudioCachingController will handle ad show",
            )
        } else if (audioFeatureController.audioMediatedLayerEligibility) {
            Logger2.d(
                TAG,
                "AudioController: updateAdsEligibility: AudioMediatedLayer is ENABLED - initializing SDKs based on mediation runtime",
            )

            if (audioFeatureController.audioMediatedLayer.getAudioMediationOblatecSDKInitSwitch()) {
                oblatecController.updateOblatecAdsEligibility(audioFeatureController.audioSurfacingEligibility, audioFeatureController.audioSurfacing.audioAdsUIVariant)
            }

            if (audioFeatureController.audioMediatedLayer.getAudioMediationEvtaVioSDKInitSwitch()) {
                evtaVioController.initialiseEvtaVioSDK()
            }
        } else {
            Logger2.d(
                TAG,
                "AudioController: updateAdsEligibility: No mediation layer running - using Oblatec only",
            )
            oblatecController.updateOblatecAdsEligibility(audioFeatureController.audioSurfacingEligibility, audioFeatureController.audioSurfacing.audioAdsUIVariant)
        }

        startRoutine()
    }

    /**
     * Priority: off a trigger screen gives -1. Next comes the UI variant if it is listed in
     * audioAdUi, then the screen default, then -1 when the overlap switch is 0, and otherwise the
     * fallback. For example, with audioAdUi "2:4", variant 7, no default, overlap switch 1 and
     * fallback 3, the result is 3.
     */
    fun getFinalLogoPosition(): Int {
        if (!isOnTriggerScreen()) {
            Logger2.d(
                TAG,
                "AudioController: getFinalLogoPosition: can't show audio ad on this screen",
            )
            return -1
        }

        val primarySwitch = audioFeatureController.audioSurfacing.audioAdsUIVariant
        if (listOf(*GameConfig.audioAdUi().split(":").toTypedArray()).contains(primarySwitch.toString())) {
            Logger2.d(
                TAG,
                "AudioController: getFinalLogoPosition: ui switch value matches with game UI list",
            )
            return primarySwitch
        }

        if (defaultLogoPosition != -1) {
            Logger2.d(
                TAG,
                "AudioController: getFinalLogoPosition: default position is available",
            )
            return defaultLogoPosition
        }

        if (audioFeatureController.audioSurfacing.gridCellOverlapSwitch == 0) {
            Logger2.d(
                TAG,
                "AudioController: getFinalLogoPosition: grid call overlap check is off",
            )
            return -1
        }
        Logger2.d(
            TAG,
            "AudioController: getFinalLogoPosition: on word cleared variant $fallbackLogoPosition",
        )
        return fallbackLogoPosition
    }

    /**
     * Has an effect only during a countdown, because canShowAudioAds clears the flag before each
     * new toaster.
     */
    fun setIsAudioAdCanceledByUser() {
        audioAdCanceledByUser = true
    }

    /**
     * Uses the logoPosition from the last canShowAudioAds pass. It is called just before showAd2,
     * so the ad uses the position that passed the trigger checks.
     */
    fun updateUiVariant() {
        // USE CACHING FEATURE FLAG to decide which controller to update
        if (AudioAdsCaching.getIsFeatureEnabled()) {
            Logger2.d("Audio: Caching", "AudioController: UpdateUiVaraint: variant = $logoPosition")
            EvtaVioAds.updateUiVariant(logoPosition)
            AudioAdCache.updateUiVariant(logoPosition)
        } else {
            evtaVioController.updateUiVariant(logoPosition)
            oblatecController.updateUiVariant(logoPosition)
        }
    }

    // grant consent - audio feature custom call
    fun grantConsent() {
        Logger2.d(TAG, "AudioController: grantConsent")

        // USE CACHING FEATURE FLAG to decide which controller to update
        if (AudioAdsCaching.getIsFeatureEnabled()) {
            EvtaVioAds.grantConsent()
            AudioAdCache.grantConsent()

            Logger2.d(
                TAG,
                "AudioController: grantConsent: AudioAdsCaching ENABLED - consent handled by BelvaVoDecisionMaker",
            )
        } else {
            if (audioFeatureController.audioMediatedLayerEligibility) {
                Logger2.d(
                    TAG,
                    "AudioController: grantConsent: AudioMediatedLayer ENABLED - updating EvtaVio consent",
                )
                evtaVioController.updateConsentStatus(true)
            }

            // update this consent regardless of feature set
            oblatecController.updateConsentStatus(true)
        }
    }

    // revoke consent - audio feature custom call
    fun revokeConsent() {
        Logger2.d(TAG, "AudioController: revokeConsent")

        // USE CACHING FEATURE FLAG to decide which controller to update
        if (AudioAdsCaching.getIsFeatureEnabled()) {
            EvtaVioAds.revokeConsent()
            AudioAdCache.revokeConsent()

            Logger2.d(
                TAG,
                "AudioController: revokeConsent: AudioAdsCaching ENABLED - consent handled by BelvaVoDecisionMaker",
            )
        } else {
            if (audioFeatureController.audioMediatedLayerEligibility) {
                Logger2.d(
                    TAG,
                    "AudioController: revokeConsent: AudioMediatedLayer ENABLED - updating EvtaVio consent",
                )
                evtaVioController.updateConsentStatus(false)
            }

            // update this consent regardless of feature set
            oblatecController.updateConsentStatus(false)
        }
    }

    /**
     * Returns early without releasing adInProgress if the app is paused or a full-screen ad is
     * playing. ViewFailRetryTask, scheduled right after this call, releases it 5000 ms later if
     * nothing started. The selection itself runs asynchronously through launchDefault.
     */
    fun showAd2() {
        if (AdmonMediation.instance.applicationData.appPause ||
            AdmonMediation.instance.mediation.isAnyFullScreenAdPlaying()
        ) {
            return
        }
        TaskScheduler.launchDefault {
            try {
                // Check AudioAdsCaching flag FIRST (highest priority)
                // When CachingEnabled = true, delegate to AudioCachingController and SKIP all AudioMediatedLayer logic
                if (AudioAdsCaching.getIsFeatureEnabled()) {
                    Logger2.d(
                        TAG,
                        "AudioController: showAd: AudioAdsCaching ENABLED - delegating to AudioCachingController",
                    )
                    Logger2.d(
                        TAG,
                        "AudioController: showAd: AudioMediatedLayer is NOT being used for ad selection",
                    )
                    // The result is only logged. A false result leaves recovery to
                    // ViewFailRetryTask.
                    val result = AdmonMediation.instance.mediation.decisionMaker?.audioCachingController?.showAnyAdAvailable() ?: false
                    Logger2.d(
                        TAG,
                        "AudioController: showAd: AudioCachingController showAnyAdAvailable result=$result",
                    )
                    return@launchDefault
                }

                // If AudioAdsCaching is disabled, check AudioMediatedLayer flag
                // When AudioMediatedLayer is disabled, use only Oblatec
                if (audioFeatureController.audioMediatedLayerEligibility) {
                    // AudioMediatedLayer is enabled: Oblatec/EvtaVio CPM comparison
                    Logger2.d(
                        TAG,
                        "AudioController: showAd: AudioMediatedLayer ENABLED - using Oblatec/EvtaVio CPM comparison",
                    )
                    val deviceVolume = DeviceStats.instance.getDeviceVolumePercentage()

                    try {
                        AdmonMediation.instance.audioMediation.trackAd(
                            "show_audio_cpm",
                            "${evtaVioController.isAdAvailable()}@${oblatecController.isAdAvailable()}",
                            "$deviceVolume",
                            "oblatec@evtavio",
                            "${oblatecController.getExpectedCpm()}@${evtaVioController.getAvailableCPM()}",
                        )
                    } catch (e: Exception) {
                        Logger2.e(
                            TAG,
                            "AudioController: exception while firing show audio cpn tracking",
                            e,
                        )
                    }

                    // If device volume not enough, only Oblatec is shown
                    if (deviceVolume > audioFeatureController.audioMediatedLayer.getAudioMediationSoundCheckLimit()) {
                        retryAllowed = true
                        val evtaVioCpm = evtaVioController.getAvailableCPM()
                        val oblatecCpm = oblatecController.getExpectedCpm()

                        Logger2.d(
                            TAG,
                            "AudioController: showAd cpm comparison: $evtaVioCpm $oblatecCpm ${audioFeatureController.audioMediatedLayer.getMinCpmEvtaVio()}",
                        )

                        // EvtaVio wins when its CPM beats the lower of Oblatec's expected CPM and
                        // the configured EvtaVio floor. For example, Oblatec 2.0, floor 1.5 and
                        // EvtaVio 1.8 picks EvtaVio. Either network falls back to the other when
                        // it has no ad.
                        if (evtaVioCpm > minOf(oblatecController.getExpectedCpm(), audioFeatureController.audioMediatedLayer.getMinCpmEvtaVio())) {
                            if (evtaVioController.isAdAvailable()) {
                                evtaVioController.showAd()
                            }
                            else {
                                if (oblatecController.isAdAvailable()) oblatecController.showAd()
                            }
                        } else {
                            if (oblatecController.isAdAvailable()) {
                                oblatecController.showAd()
                            } else {
                                if (evtaVioController.isAdAvailable()) evtaVioController.showAd()
                            }
                        }

                        // Returning here skips the Oblatec show at the end, even when neither
                        // network had an ad.
                        return@launchDefault
                    }
                }
            } catch (e: Exception) {
                Logger2.e(
                    TAG,
                    "AudioController: exception while calculating tracking priority",
                    e,
                )
            }

            Logger2.d(
                TAG,
                "AudioController: showAd: No mediation layer - showing Oblatec ad directly",
            ) // non-AudioMediation code path
            // This is reached when mediation is off, the volume is at or below the limit, or an
            // exception was thrown above. In all of these cases the show goes to Oblatec.
            oblatecController.showAd()
        }
    }

    /**
     * resetAdInProgress releases adInProgress at once. In every case the delayed task releases it
     * again and tracks view_fail only if no placement is playing by then. The delay is given in
     * seconds and converted to milliseconds.
     */
    fun handleViewFail(
        delaySeconds: Long,
        networkName: String,
        viewFailType: String,
        resetAdInProgress: Boolean,
    ) {
        if (resetAdInProgress) {
            adInProgress = false
        }
        // delayed callback setting adInProgress to false
        TaskScheduler.scheduleTask({
            if (placementNamePlaying.isEmpty()) {
                Logger2.d(TAG, "AudioController: handleViewFail: placementNamePlaying")
                AdmonMediation.instance.audioMediation.trackAd(
                    "view_fail",
                    AdmonMediation.instance.applicationData.screen + "." + AdmonMediation.instance.applicationData.puzzle,
                    "true",
                    networkName,
                    viewFailType,
                )
            }
            adInProgress = false
        }, delaySeconds * 1000) {
            Logger2.e(
                TAG,
                "Could not schedule audio ads handle view fail",
                it,
            )
        }
    }

    fun checkAndRetryOnViewFail() {
        // Retry applies only when AudioMediatedLayer is enabled; with AudioAdsCaching there is no retry here
        // Otherwise the view fail is reported for Oblatec

        if (AudioAdsCaching.getIsFeatureEnabled()) {
            Logger2.d(
                TAG,
                "AudioController: checkAndRetryOnViewFail: AudioAdsCaching ENABLED - retry logic not applicable",
            )
            handleViewFail(0L, "AudioCaching", "retry", false)
            return
        }

        // The retry network is chosen by the EvtaVio retry switch, not by which network failed.
        // retryAllowed is cleared first, so a second failure goes to the plain view-fail path.
        if (audioFeatureController.audioMediatedLayer.getRetryOnLoadFailSwitch() == 1 && retryAllowed) {
            Logger2.d(
                TAG,
                "AudioController: checkAndRetryOnViewFail: AudioMediatedLayer ENABLED - checking retry options",
            )
            retryAllowed = false

            if (audioFeatureController.audioMediatedLayer.getEvtaVioRetrySwitch() == 1) {
                Logger2.d(
                    TAG,
                    "AudioController: checkAndRetryOnViewFail: retrying for EvtaVio",
                )
                if (evtaVioController.isAdAvailable()) evtaVioController.showAd() else handleViewFail(0L, "evtavio", "retry", false)
            } else {
                Logger2.d(
                    TAG,
                    "AudioController: checkAndRetryOnViewFail: retrying for Oblatec",
                )
                // A failed Oblatec retry passes true, which frees adInProgress at once instead of
                // when the delayed task fires.
                if (oblatecController.isAdAvailable()) oblatecController.showAd() else handleViewFail(0L, "oblatec", "retry", true)
            }
        } else {
            // With no retry allowed, the failure is attributed to Oblatec and released by the
            // delayed task with no delay.
            handleViewFail(0L, "oblatec", "retry", false)
        }
    }
}
