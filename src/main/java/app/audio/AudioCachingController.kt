/*
 * Initializes, ranks and shows cached audio ads through a mediation decision maker. initialize
 * runs once per controller, until setInitialized clears the flag, and hands the eligible units
 * from AudioAdsCaching to initAdUnits. initAdUnits initializes them one at a time, waiting for
 * free memory before every unit after the first and pausing after each success.
 * getSortedAdUnitNames keeps only loaded units and orders them by cpm, with rewarded units scaled
 * by a multiplier. isAnyAdAvailable and showAnyAdAvailable both walk that order, and
 * isSoundCheckPassed compares device volume with a configured limit to decide the second result of
 * the former and every show attempt of the latter.
 */
package app.audio

import `in`.mellavo.admon.util.tracking.TrackingManager
import audio.ads.AudioAdCache
import audio.evtavio.EvtaVioAds
import kotlinx.coroutines.delay
import audio.mediation2.MediationDecisionMaker as DecisionMaker
import admon.model.AdUnitData
import app.net2.AdUtils
import app.net2.DeviceStats
import app.net2.Logger2

class AudioCachingController(val decisionMaker: DecisionMaker) {
    /**
     * Set by initialize before any work starts and cleared only through setInitialized.
     */
    private var initialized = false
    /**
     * An empty list turns the caching feature off. Otherwise units run in list order, each with
     * the model for its ad type. A unit whose type is neither 7 nor 8 keeps initStatus false, so
     * it is skipped with no pause.
     */
    suspend fun initAdUnits(adUnits: List<String>, waitInSec: Int) {
        Logger2.d(tag, "audioController: initializing audio adUnits.")
        if (adUnits.isEmpty()) {
            Logger2.d(tag, "audioController: adUnits empty, returning.")
            AudioAdsCaching.instance.disableAudioAdsCachingFeature()
            return
        }
        Logger2.d(tag, "audioController: starting adUnit initialization")
        for ((i, adUnit) in adUnits.withIndex()) {
            // The first unit starts at once. Every later unit first blocks in waitForMinMemory
            // until enough memory is free.
            if (i != 0) {
                waitForMinMemory(waitInSec, adUnit)
            }
            Logger2.d(tag, "audioController: initializing adUnit: $adUnit")
            var initStatus = false
            // ad type 7 is rewarded audio, 8 is skippable audio
            if (AdUtils.instance.getAdTypeForAdUnitName(adUnit) == 7) {
                initStatus = decisionMaker.audioAdRewardedModel.initAdUnit(adUnit, waitInSec)
            }
            if (AdUtils.instance.getAdTypeForAdUnitName(adUnit) == 8) {
                initStatus = decisionMaker.audioAdSkippableModel.initAdUnit(adUnit, waitInSec)
            }
            Logger2.d(tag, "audioController: InitStatus: $adUnit::$initStatus")
            // The pause follows only a successful init. For example, the 15 passed by initialize
            // gives a 15000 ms delay before the next unit.
            if (initStatus) {
                delay(waitInSec * 1000L)
            }
        }
    }

    /**
     * Polls available memory until it reaches the threshold for the unit's ad type: 1000 for type
     * 7 and 500 for type 8. Any other type returns at once. The loop ends only when a threshold is
     * met or the type is neither of these.
     */
    suspend fun waitForMinMemory(waitInSec: Int, adUnitName: String) {
        val maxWaitSeconds = 64L
        var remainingWaitSeconds = 2L //starting from 2 sec and increasing exponentially
        while (true) {
            val currMemoryAvailable = DeviceStats.instance.availableMemory
            Logger2.d(
                tag,
                "audioController: currMemoryAvailable = $currMemoryAvailable"
            )
            if (AdUtils.instance.getAdTypeForAdUnitName(adUnitName) == 7) {
                if (currMemoryAvailable >= 1000L) {
                    Logger2.d(
                        tag,
                        "audioController: waitForMinMemoryAvailable audio rewarded and memory >= 1000, returning"
                    )
                    return
                }
            } else if (AdUtils.instance.getAdTypeForAdUnitName(adUnitName) == 8) {
                if (currMemoryAvailable >= 500L) {
                    Logger2.d(
                        tag,
                        "audioController: waitForMinMemoryAvailable audio skippable and memory >= 500, returning"
                    )
                    return
                }
            } else {
                return
            }
            Logger2.d(
                tag,
                "audioController: currMemoryAvailable is not sufficient, " +
                        "waiting for $remainingWaitSeconds seconds"
            )
            delay(remainingWaitSeconds * 1000L)
            // The wait grows 2, 4, 8, 16, 32, 64 seconds, and every later poll waits 64.
            if (remainingWaitSeconds < maxWaitSeconds) {
                // exponential backoff, capped at the maximum wait
                remainingWaitSeconds *= 2
                if (remainingWaitSeconds > maxWaitSeconds) {
                    remainingWaitSeconds = maxWaitSeconds
                }
            }
        }
    }

    /**
     * Closes at most one ad, and the cache's playing ad takes precedence over an EvtaVio one.
     */
    fun forceCloseAd() {
        Logger2.d(tag, "SingleMediationDecisionMaker: forceCloseAudioAd")
        val audioAdCache = AudioAdCache.instance
        if (audioAdCache.adPlaying) {
            audioAdCache.forceCloseAd()
        } else if (EvtaVioAds.adPlaying) {
            EvtaVioAds.forceCloseAd()
        }
    }

    /**
     * Returns loaded units ranked for display, highest effective cpm first.
     */
    fun getSortedAdUnitNames(): List<String> {
        //give higher priority to audio rewarded ads
        val audioAdsCaching = AudioAdsCaching.instance
        val multiplier: Double = audioAdsCaching.rewardedMultiplier
        // Drops any unit the decision maker does not know or does not report as loaded.
        val adUnitNames: List<String> = audioAdsCaching.eligibleAdUnits.filter { adUnitName ->
            val adUnitData: AdUnitData? = decisionMaker.getAdUnitForAdUnitName(adUnitName)
            if (adUnitData != null && adUnitData.loaded) {
                return@filter true
            }
            false
        }
        // A type 7 unit's cpm is multiplied before comparing. With a multiplier of 1.5, a rewarded
        // cpm of 2.0 ranks as 3.0, ahead of a skippable cpm of 2.5. sortedByDescending is stable,
        // so equal scores keep their eligible-list order.
        val sortedAdUnitNames: List<String> =
            adUnitNames.sortedByDescending { adUnitName: String ->
                val adUnitData: AdUnitData? = decisionMaker.getAdUnitForAdUnitName(adUnitName)
                if (adUnitData == null) {
                    0.0
                } else {
                    val cpm: Double = adUnitData.cpm
                    if (adUnitData.mediationAdType == 7) {
                        cpm * multiplier
                    } else cpm
                }
            }
        Logger2.d(tag, "audioController: sortedAdUnitNames = $sortedAdUnitNames")
        return sortedAdUnitNames
    }

    suspend fun initialize() {
        // The flag is set before the suspending work, so a second call made while the first is
        // still initializing returns at once.
        if(initialized){
            return
        }
        initialized = true
        Logger2.d(tag, "audioController: controller initialize")
        val eligibleAdUnits = AudioAdsCaching.instance.eligibleAdUnits
        AudioAdUnits.loadJsonAdUnits() //ensure ad units are loaded
        Logger2.d(tag, "audioController: eligibleAdUnits to init = $eligibleAdUnits")
        // Each successful unit init is followed by a 15 second pause.
        initAdUnits(eligibleAdUnits, 15)
    }

    /**
     * The first value tells whether any ranked unit has ad data. The second tells whether at least
     * one of those units also passes the volume check. Both are false when nothing is loaded.
     */
    fun isAnyAdAvailable() : Pair<Boolean, Boolean> {
        val audioAdUnits = getSortedAdUnitNames()
        if(audioAdUnits.isEmpty()){
            return Pair(first = false, second = false)
        }
        //first check if any loaded ad is available
        val adUnitAvailable = audioAdUnits.any { adUnitName: String ->
            decisionMaker.getAdUnitForAdUnitName(adUnitName) != null
        }
        //now check sound check for any available ad unit, and return true if even found one
        val soundCheckPassed = audioAdUnits.any { adUnitName: String ->
            val adUnitData: AdUnitData? = decisionMaker.getAdUnitForAdUnitName(adUnitName)
            adUnitData != null && isSoundCheckPassed(adUnitData)
        }
        return Pair(first = adUnitAvailable, second = soundCheckPassed)
    }

    fun isInitialized(): Boolean {
        return initialized
    }

    /**
     * The limit list is picked by ad type: 7 uses the rewarded list and 8 the skippable list. The
     * entry is picked by source.
     */
    fun isSoundCheckPassed(adUnit: AdUnitData): Boolean {
        val deviceVolumePercentage: Int = DeviceStats.instance.deviceVolumePercentage
        val source: Int = adUnit.mediationSource
        val adName = adUnit.mediationAdType
        Logger2.d(tag, "source = $source")
        Logger2.d(tag, "adName = $adName")
        val audioAdsCaching = AudioAdsCaching.instance
        val soundLimitForRewardedAds = audioAdsCaching.soundLimitForRewardedAds
        val soundLimitForSkippableAds = audioAdsCaching.soundLimitForSkippableAds
        var requiredSoundLimit: Int? = null
        // the first sound limit applies to source 2, the second to source 7
        if (source == 2) {
            if (adName == 7 && soundLimitForRewardedAds.isNotEmpty()) {
                requiredSoundLimit = soundLimitForRewardedAds[0]
            } else if (adName == 8 && soundLimitForSkippableAds.isNotEmpty()) {
                requiredSoundLimit = soundLimitForSkippableAds[0]
            }
        } else if (source == 7) {
            if (adName == 7 && soundLimitForRewardedAds.size > 1) {
                requiredSoundLimit = soundLimitForRewardedAds[1]
            } else if (adName == 8 && soundLimitForSkippableAds.size > 1) {
                requiredSoundLimit = soundLimitForSkippableAds[1]
            }
        }
        Logger2.d(tag, "device volume = $deviceVolumePercentage")
        Logger2.d(tag, "soundLimit required = $requiredSoundLimit")
        // When no limit matches this source and type, or the list is too short, the check fails
        // and does not pass by default.
        if (requiredSoundLimit == null) {
            return false
        }
        // The volume must be at least the limit. With a limit of 30, a volume of 30 passes and 29
        // fails.
        return if (deviceVolumePercentage < requiredSoundLimit) {
            false
        } else true
    }

    /**
     * Lets callers reset the flag so that initialize runs its work again.
     */
    fun setInitialized(initialized: Boolean) {
        this.initialized = initialized
    }

    /**
     * Tries units in ranked order and returns true at the first one the decision maker shows. It
     * returns false when no unit is loaded or every attempt fails.
     */
    fun showAnyAdAvailable(): Boolean {
        val audioAdUnits = getSortedAdUnitNames()
        if(audioAdUnits.isEmpty()){
            Logger2.d(tag,"audioController: showAnyAdAvailable: no ad unit is available to show ad")
            return false
        }
        for(adUnitName in audioAdUnits){
            val adUnitData: AdUnitData? = decisionMaker.getAdUnitForAdUnitName(adUnitName)
            if(adUnitData == null)
                continue
            // A unit that fails the volume check is tracked with the current volume, source name
            // and ad type, then skipped, so a lower-ranked unit can still be shown.
            if(!isSoundCheckPassed(adUnitData)){
                val soundVolume = DeviceStats.instance.deviceVolumePercentage
                val mediationSourceName = AdUtils.instance.getMediationSourceName(adUnitData.mediationSource)
                val trackAdType = AdUtils.instance.getTrackAdType(adUnitData.mediationAdType)
                TrackingManager.instance.track(
                    "ad_tracking_audio",
                    "AudioAdsCaching", "sound_check_failed", adUnitName,
                    soundVolume.toString(),
                    mediationSourceName,
                    trackAdType
                )
                Logger2.d(tag,"audioController: showAnyAdAvailable: sound check failed for $adUnitName")
                continue
            }
            // The value 6 is passed through unchanged. A false result moves the walk on to the
            // next unit.
            if(decisionMaker.checkAndShowAd(adUnitName, 6)){
                return true
            }
        }
        return false
    }

    companion object {
        internal const val tag = "Audio: Caching"
    }
}
