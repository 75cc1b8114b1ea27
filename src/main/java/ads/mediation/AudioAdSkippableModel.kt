/*
 * Keeps a registry of skippable audio ad units, looked up by name or by ad unit id, and times each
 * unit's first load request around the startup of its mediation source. initAdUnit validates a
 * name and registers the unit. If the source is already initialized, it requests an ad at once.
 * Otherwise it starts the source and waits in a background job, which ends on timeout or when
 * onSdkInitialized cancels it. When the wait ends, the unit is either requested or queued, and
 * loadPendingAdUnits drains that queue per source. initLock serializes initAdUnit, and pendingLock
 * guards the queue and the set of drained sources.
 */
package ads.mediation

import admon.mediation.AdmonMediation
import admon.model.AdUnit
import app.audio.AudioAdUnits
import app.net2.AdUtils
import app.net2.Logger2
import app.net2.TaskScheduler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class AudioAdSkippableModel {
    /**
     * Held for the whole of initAdUnit, including the wait, so concurrent init calls run one after
     * another; getInitializationLock exposes it to other code.
     */
    private val initLock = Mutex()
    /**
     * Shared by the timeout job and loadPendingAdUnits, so queueing a unit and draining the queue
     * never interleave.
     */
    private val pendingLock = Mutex()
    /**
     * Reverse index to nameToAdUnitMap; both are written only together in updateNameToAdUnitMap.
     */
    private val adUnitIdToName = HashMap<String, String>()
    private val nameToAdUnitMap = HashMap<String, AdUnit>()
    /**
     * Names whose source was still uninitialized when their wait ended.
     */
    private val pendingLoadAdUnits = ArrayList<String>()

    @Volatile
    private var pendingJob: Job? = null

    @Volatile
    private var mediationSource: Int = -1
    /**
     * Sources whose pending units have been drained, so each source is drained at most once.
     */
    private val mediationInitReceived = ArrayList<Int>()

    fun initialize() {
        Logger2.d("Audio: Caching", "Audio Ad Skippable Model is initialized")
    }

    fun getInitializationLock(): Mutex {
        return initLock
    }

    /**
     * Returns a new map, so callers cannot change the registry, though the AdUnit objects are
     * shared.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnit> {
        val clone = HashMap<String, AdUnit>()
        for (key in nameToAdUnitMap.keys) {
            nameToAdUnitMap[key]?.let { clone.put(key, it) }
        }
        return clone
    }

    /**
     * Resolves id to name, then name to unit; any exception is logged and yields null.
     */
    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnit? {
        try {
            val adUnitName = getNameForAdUnitId(adUnitId)
            if (adUnitName != null) {
                return getAdUnitForName(adUnitName)
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return null
    }

    fun getAdUnitForName(adUnitName: String?): AdUnit? {
        // Only non-null names are ever stored, so a null name returns null here.
        if (!nameToAdUnitMap.containsKey(adUnitName)) {
            return null
        }
        return nameToAdUnitMap.get(adUnitName)
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        if (!adUnitIdToName.containsKey(adUnitId)) {
            return null
        }
        return adUnitIdToName.get(adUnitId)
    }

    /**
     * Returns false for a duplicate name, a wrong ad type, an empty id or a source of -1, and true
     * otherwise. It returns only after any wait has finished.
     */
    suspend fun initAdUnit(adUnitName: String, timeOutInSeconds: Int): Boolean {
        Logger2.d("Audio: Caching", "AudioAdSkippableModel: initializing skippable AdUnit = $adUnitName")
        initLock.withLock {
            // Guard against duplicate init for the same ad unit
            Logger2.d("Audio: Caching", "AudioAdSkippableModel: initializing skippable AdUnit 1 = $adUnitName")

            if (nameToAdUnitMap.containsKey(adUnitName)) {
                Logger2.d("Audio: Caching", " AudioAdSkippableModel: nameToAdUnitMap contains adUnitName")
                return false
            }

            // Now perform validation
            if (AdUtils.getAdTypeForAdUnitName(adUnitName) != 8) {
                Logger2.d("Audio: Caching", "AudioAdSkippableModel: adunitName does not contains SK")
                return false
            }

            val adUnitId = AudioAdUnits.getAdUnitIdForAdUnitName(adUnitName)
            if (adUnitId.isEmpty()) {
                Logger2.d("Audio: Caching", "AudioAdSkippableModel: adUnitID is empty")
                return false
            }
            Logger2.d("Audio: Caching", "AudioAdSkippableModel: adUnitId = $adUnitId")
            val mediationSource = AdUtils.getMediationSourceForAdUnitName(adUnitName)
            Logger2.d("Audio: Caching", "AudioAdSkippableModel:  mediationSource = $mediationSource")
            if (mediationSource == -1) {
                return false
            }
            val adUnit = AdUnit(adUnitName, 8, 6, adUnitId, "AudioAd", mediationSource)

            // Registered before any request, so the unit is in the lookup maps once a response
            // arrives.
            updateNameToAdUnitMap(adUnitName, adUnit)

            // Source already up: send the request now, with no wait.
            if (AdmonMediation.getInstance().mediation.decisionMaker!!.getInitStatusOfSource(mediationSource)) {
                AdmonMediation.getInstance().mediation.decisionMaker!!.sendRequestForAdUnit(adUnitName, "initial_request")
                return true
            }
            // Initialize the mediation source
            AdmonMediation.getInstance().mediation.decisionMaker!!.initMediation(mediationSource)
            // Recorded so that a later onSdkInitialized for this source can cut the wait short.
            this.mediationSource = mediationSource
            // Cancel any previous pending job and start a new wait
            pendingJob?.cancel()
            pendingJob = TaskScheduler.launchDefault({
                try {
                    // For example, a timeout of 5 gives a delay of 5000 ms.
                    delay(timeOutInSeconds.toLong() * 1000L)
                    Logger2.d("Audio: Caching", "AudioAdSkippableModel: wait timeout reached")
                } catch (e: CancellationException) {
                    Logger2.d("Audio: Caching", "AudioAdSkippableModel: wait cancelled - SDK initialized early $e")
                    // ignore; SDK initialized early
                } finally {
                    // After wait or cancel, proceed to request
                    withContext(NonCancellable) {
                        try {
                            pendingLock.withLock {
                            // Status is read again here, because it may have changed during the
                            // wait.
                            if (!AdmonMediation.getInstance().mediation.decisionMaker!!.getInitStatusOfSource(mediationSource)) {
                                pendingLoadAdUnits.add(adUnitName)
                            } else {
                                AdmonMediation.getInstance().mediation.decisionMaker!!.sendRequestForAdUnit(adUnitName, "initial_request")
                            }
                            }
                        } catch (e: Exception) {
                            AdmonMediation.getInstance().admonConfig.logException(e)
                        }
                    }
                }
            })

            // Caller coroutine waits for completion (either timeout or cancelled)
            pendingJob?.join()
        }
        return true
    }

    /**
     * If we are waiting on this source, cancel the wait and proceed immediately.
     */
    suspend fun onSdkInitialized(source: Int) {
        Logger2.d("Audio: Caching", "AudioAdSkippableModel: onsdkInitialized mediationSource = $source")
        // Other sources skip the cancel but are still drained below.
        if (source == mediationSource) {
            pendingJob?.cancel()
            pendingJob = null
            mediationSource = -1
        }
        loadPendingAdUnits(source)
    }

    private suspend fun loadPendingAdUnits(mediationSource: Int) {
        pendingLock.withLock {
        try {
            Logger2.d("Audio: Caching", " AudioAdSkippableModel: checkAndLoadPendingAdUnits")
            // A repeat notification for the same source returns without sending anything.
            if (mediationInitReceived.contains(mediationSource)) {
                Logger2.d("Audio: Caching", " AudioAdSkippableModel: checkAndLoadPendingAdUnits mediationInitReceived.contains(mediationSource)")
                return
            }
            mediationInitReceived.add(mediationSource)

            if (pendingLoadAdUnits.isEmpty()) {
                Logger2.d("Audio: Caching", " AudioAdSkippableModel: checkAndLoadPendingAdUnits pendingLoadAdUnits.isEmpty()")
                return
            }

            Logger2.d("Audio: Caching", "AudioAdSkippableModel: checkAndLoadPendingAdUnits pendingLoadAdUnits = $pendingLoadAdUnits")

            try {
                // Iterates over a copy because matched units are removed from the list inside the
                // loop.
                val units = pendingLoadAdUnits.toMutableList()
                for (unitName in units) {
                    Logger2.d("Audio: Caching", "AudioAdSkippableModel: checkAndLoadPendingAdUnits adUnitName = $unitName")

                    // Looks the unit up through the mediation object rather than this class's own
                    // map.
                    val adUnit = AdmonMediation.getInstance().mediation.getAdUnitForName(unitName)
                    if (adUnit != null) {
                        Logger2.d("Audio: Caching", "AudioAdSkippableModel: checkAndLoadPendingAdUnits adUnit = $adUnit")
                        Logger2.d("Audio: Caching", "AudioAdSkippableModel: checkAndLoadPendingAdUnits adUnit.getMediationSource() = ${adUnit.mediationSource}")

                        // Only units of the initialized source are sent; units for other sources
                        // stay queued.
                        if (adUnit.mediationSource == mediationSource) {
                            AdmonMediation.getInstance().mediation.decisionMaker!!.sendRequestForAdUnit(unitName, "retry_request")
                            pendingLoadAdUnits.remove(unitName)
                        }
                    }
                }
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        }
    }

    /**
     * A repeated name or id overwrites the earlier entry in the map concerned.
     */
    fun updateNameToAdUnitMap(adUnitName: String, adUnit: AdUnit) {
        Logger2.d("Audio: Caching", "AudioAdSkippableModel: adunit unit map updated adUnitName = $adUnitName")
        nameToAdUnitMap.put(adUnitName, adUnit)
        adUnitIdToName.put(adUnit.adUnitId, adUnitName)
        Logger2.d("Audio: Caching", "AudioAdSkippableModel: adunit unit map updated _nameToAdUnitMap = $nameToAdUnitMap")
    }

}
