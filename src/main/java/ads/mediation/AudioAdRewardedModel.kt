/*
 * Tracks rewarded-audio ad units and makes sure the mediation decision maker gets a request for
 * each one once its mediation source is initialized. initAdUnit checks a name, records it in two
 * lookup maps, and then either sends the request at once or starts the source's init and waits in
 * a scheduled job. That job ends on timeout or when onSdkInitialized cancels it, and then it
 * either sends the request or queues the name. sendPendingRequests marks a source as handled and
 * sends the queued names that belong to it. pendingLock guards the queue and the handled-source
 * list, and initializationLock serializes initAdUnit calls.
 */
package ads.mediation

import admon.mediation.AdmonMediation
import admon.model.AdUnit3
import app.audio.AudioAdUnits
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.CancellationException

class AudioAdRewardedModel {
    /**
     * Held for all of initAdUnit, including the join on the wait job, so a second initAdUnit call
     * suspends until the previous wait has finished.
     */
    val initializationLock = Mutex()

    @Volatile
    private var pendingJob: Job? = null

    @Volatile
    private var mediationSource: Int = -1

    private val nameByAdUnitId = HashMap<String, String>()
    private val adUnitByName = HashMap<String, AdUnit3>()
    /**
     * Names whose source was neither initialized nor already handled when their wait ended.
     */
    private val pendingAdUnitNames = mutableListOf<String>()

    /**
     * Sources already handled by sendPendingRequests. After a source is listed here, wait jobs
     * send its requests directly instead of queueing them, and repeat calls to onSdkInitialized
     * for that source return early.
     */
    private val requestedSources = mutableListOf<Int>()

    private val pendingLock = Mutex()

    fun initialize() {
        Logger2.d("Audio: Caching", "Audio Ad Rewarded Model is initialized")
    }

    suspend fun initAdUnit(adUnitName: String, timeoutSeconds: Int): Boolean {
        Logger2.d("Audio: Caching", "AudioAdRewardedModel: initAdUnit adUnitName = $adUnitName")
        initializationLock.withLock {
            if (adUnitByName.containsKey(adUnitName)) {
                Logger2.d(
                    "Audio: Caching",
                    "AudioAdRewardedModel: initAdUnit already initialized returning"
                )
                // A name is registered at most once, so repeat calls return false.
                return false
            }
            // Only ad type 7 (rewarded audio) is handled here
            val adType = AdUtils.getAdTypeForAdUnitName(adUnitName)
            if (adType != 7) {
                Logger2.d(
                    "Audio: Caching",
                    "AudioAdRewardedModel: initAdUnit doesn't contains RA returning"
                )
                return false
            }
            val adUnitId = AudioAdUnits.getAdUnitIdForAdUnitName(adUnitName)
            Logger2.d("Audio: Caching", "AudioAdRewardedModel: initAdUnit adUnitId = $adUnitId")
            if (adUnitId.isEmpty()) {
                Logger2.d(
                    "Audio: Caching", "AudioAdRewardedModel: initAdUnit adUnitId is Empty" +
                            " so returning"
                )
                return false
            }
            val mediationSource = AdUtils.getMediationSourceForAdUnitName(adUnitName)
            // Sources -1 and 5 cannot serve this ad unit
            if (mediationSource == -1 || mediationSource == 5) {
                Logger2.d(
                    "Audio: Caching", "AudioAdRewardedModel: initAdUnit mediationSource" +
                            " is -1 so returning"
                )
                return false
            }
            val adUnit = AdUnit3(
                adUnitName,
                7,
                6,
                adUnitId,
                "AudioAd",
                mediationSource
            )
            Logger2.d(
                "Audio: Caching", "AudioAdRewardedModel: initAdUnit adUnitMap updated adUnitName" +
                        " = $adUnitName adUnit = $adUnit"
            )
            // From this point the name counts as registered, so later calls return false even if
            // its request ends up only queued.
            updateNameToAdUnitMap(adUnitName, adUnit)
            if (AdmonMediation.instance.mediation.decisionMaker!!.getInitStatusOfSource(
                    mediationSource
                )
            ) {
                Logger2.d(
                    "Audio: Caching",
                    "AudioAdRewardedModel: initAdUnit mediation Already" +
                            " Init so sending request for adunit"
                )
                AdmonMediation.instance.mediation.decisionMaker!!.sendRequestForAdUnit(
                    adUnitName,
                    "initial_request"
                )
                return true
            } else {
                Logger2.d("Audio: Caching", "AudioAdRewardedModel: initAdUnit mediation not init already")
                AdmonMediation.instance.mediation.decisionMaker!!.initMediation(
                    mediationSource
                )
                this.mediationSource = mediationSource
                pendingJob?.cancel()
                // Waits timeoutSeconds * 1000 ms; for example, 5 gives 5000 ms. A value of zero or
                // less makes the delay return immediately.
                pendingJob = TaskScheduler.launchDefault({
                    try {
                        delay(timeoutSeconds * 1000L)
                        Logger2.d(
                            "Audio: Caching",
                            "AudioAdRewardedModel: wait timeout reached"
                        )
                    } catch (e: CancellationException) {
                        Logger2.d(
                            "Audio: Caching",
                            "AudioAdRewardedModel: wait cancelled - SDK initialized early"
                        )
                    } finally {
                        // Runs even after cancellation, so the ad unit is requested or queued either way
                        withContext(NonCancellable) {
                            try {
                                // The check and the enqueue happen together under pendingLock, the
                                // same lock sendPendingRequests uses. Either the source is already
                                // handled and the request goes out now, or the name is queued
                                // before the drain can take the lock, so no name falls between the
                                // two.
                                val sourceReady = pendingLock.withLock {
                                    val ready = AdmonMediation.instance.mediation.decisionMaker!!
                                        .getInitStatusOfSource(mediationSource) ||
                                            requestedSources.contains(mediationSource)
                                    if (!ready) pendingAdUnitNames.add(adUnitName)
                                    ready
                                }
                                // The request is sent after pendingLock is released.
                                if (sourceReady) {
                                    AdmonMediation.instance.mediation.decisionMaker!!.sendRequestForAdUnit(
                                        adUnitName,
                                        "initial_request"
                                    )
                                }
                            } catch (e: Exception) {
                                AdmonMediation.instance.admonConfig.logException(e)
                            }
                        }
                    }
                })
                // Suspends for up to the timeout while still holding initializationLock. The
                // method returns true whether the request was sent or only queued.
                pendingJob?.join()
                return true
            }
        }
    }

    /**
     * Cancels the wait only if it belongs to this source, then sends every queued name for the
     * source.
     */
    suspend fun onSdkInitialized(mediationSource: Int) {
        if(mediationSource == this.mediationSource){
            pendingJob?.cancel()
            pendingJob = null
            this.mediationSource = -1
        }
        sendPendingRequests(mediationSource)
    }

    private suspend fun sendPendingRequests(mediationSource: Int) {
        try {
            pendingLock.withLock {
            // Only the first call for a source does any work. Later wait jobs for that source find
            // it in requestedSources and send their requests directly.
            if (requestedSources.contains(mediationSource)) return

            requestedSources.add(mediationSource)

            if(pendingAdUnitNames.isEmpty()) return

            try {
            // Loops over a copy because names are removed from the list inside the loop. A name
            // stays queued if the decision maker returns no unit for it or if its unit belongs to
            // another source.
            for (adUnitName in pendingAdUnitNames.toMutableList()) {
                val name = AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(adUnitName) ?: continue

                if (name.mediationSource != mediationSource) continue

                pendingAdUnitNames.remove(adUnitName)

                AdmonMediation.instance.mediation.decisionMaker!!.sendRequestForAdUnit(
                    adUnitName,
                    "initial_request"
                )
            }
            }catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
            }
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * Returns null when the id is unknown or when the lookup throws.
     */
    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnit3? {
        try {
        val adUnitName = getNameForAdUnitId(adUnitId)
            if (adUnitName != null)
                return getAdUnitForName(adUnitName)
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return null
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        // A null or unknown id gives null.
        if (nameByAdUnitId.containsKey(adUnitId).not()) return null
        return nameByAdUnitId[adUnitId]
    }

    fun updateNameToAdUnitMap(adUnitName: String, adUnit: AdUnit3) {
        adUnitByName[adUnitName] = adUnit
        // Reverse index keyed by adUnitId. If two names share an id, the later registration wins.
        nameByAdUnitId[adUnit.adUnitId] = adUnitName
    }

    fun getAdUnitForName(name: String?): AdUnit3? {
        if (!adUnitByName.containsKey(name)) return null
        return adUnitByName[name]
    }


    /**
     * Returns a new map, so callers can't change the internal one. The AdUnit3 objects inside it
     * are the same instances, not copies.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnit3> {
        val copy = HashMap<String, AdUnit3>()

        for (name in adUnitByName.keys) {
            adUnitByName[name]?.let { copy[name] = it }
        }

        return copy
    }
}
