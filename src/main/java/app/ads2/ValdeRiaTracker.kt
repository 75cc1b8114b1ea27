/*
 * Collects per-day, per-ad-unit and per-SSP counters for an ad SDK session, plus counters for
 * in-house ads. Every public method returns at once and queues its update on one single-thread
 * executor, so all changes to the shared stats objects run one at a time, in the order they were
 * submitted. Request and show tracking create the day entry and the ad-unit group when missing,
 * and trackSspRequest creates the per-SSP record. The load, failure, impression and revenue
 * methods only update records that already exist, so they need those earlier calls for the same
 * UTC day.
 */
package app.ads2

import resources.ListUtils
import resources.stackTraceLines
import tech.jalvalor.core_sdk.core.AdLoadConfig
import tech.jalvalor.core_sdk.core.AdUnitConfig
import tech.jalvalor.core_sdk.core.AdUnitGroup
import tech.jalvalor.core_sdk.core.Counter
import tech.jalvalor.core_sdk.core.FrequencyConfig
import tech.jalvalor.core_sdk.core.Segment
import tech.jalvalor.core_sdk.core.SegmentList2
import tech.jalvalor.core_sdk.core.SessionState
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max
import kotlin.math.min

object ValdeRiaTracker {

    /**
     * Base time for the delay recorded on an ad unit's first show; trackAdUnitShown subtracts it
     * from the current time.
     */
    val startTime = AtomicLong(0L)
    /**
     * Declared var, and each queued task reads the property when it runs, so a replacement object
     * receives all updates that run after the swap.
     */
    var stats :  SessionState = SessionState()
    var inHouseStats : SegmentList2 = SegmentList2()
    /**
     * Ad unit ids already shown, used so the first-show delay is recorded once per id.
     */
    val adUnitShownList : MutableList<String> = ListUtils.synchronizedArrayList<String>()
    /**
     * One worker thread, so the find-or-create steps below never race each other on stats or
     * inHouseStats.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Counts one request for the ad unit, creating today's entry and its group if either is
     * missing; later load and impression events depend on this record existing.
     */
    fun trackAdUnitRequest(adUnitId : String){
        if(adUnitId.isEmpty()) return
        try {
            // The catch only covers the submit call; anything thrown inside the task stays in the
            // returned Future, which is not kept.
            executor.submit {
                val utcDate = AdCacheManager.getUtcDateString()
                // The UTC date is read when the task runs, not when the method is called, so
                // queued events near midnight land in whichever day is current at that moment.
                val updateEntry = stats.entries.find { it.date == utcDate } ?: AdUnitConfig(utcDate).apply {
                    stats.entries.add(this)
                }

                val updateAdUnitId = updateEntry.groups.find { it.adUnitId == adUnitId } ?: AdUnitGroup(adUnitId).apply{
                  updateEntry.groups.add(this)
                }

                updateAdUnitId.requests.total += 1
            }
        } catch (e: Throwable) {
            ErrorLogger.logError(e.stackTraceLines(10).joinToString("\n"),  "SET_REQUEST_DATA_EXCEPTION")
        }
    }

    /**
     * Records a successful load; drops the event if no request was tracked for this ad unit today,
     * and skips SSP-level counts if trackSspRequest never created the sspName record.
     */
    fun trackLoadSuccess(startTime : Long, adUnitId : String, bidding : Boolean, sspName : String){
        if(adUnitId.isEmpty()) return
        try {
            executor.submit {
                // Read on the worker thread, so queue wait is included; startTime 1000 and a task
                // run at 1250 give latency 250.
                val latency = System.currentTimeMillis() - startTime

                val updateEntry = stats.entries.find {it.date == AdCacheManager.getUtcDateString()}
                if (updateEntry == null) return@submit

                val updateAdUnitId =
                    updateEntry.groups.find { it.adUnitId == adUnitId }
                if (updateAdUnitId == null) return@submit

                updateAdUnitId.requests.success += 1

                // Bidding loads also count toward shows.success and, per SSP, retryWindow.success.
                if (bidding) {
                    updateAdUnitId.shows.success += 1
                }

                val updatePlacement = updateAdUnitId.sspConfigs.find { it.placement == sspName }
                if (updatePlacement == null) return@submit

                updatePlacement.timeWindow.success += 1

                if (bidding) {
                    updatePlacement.retryWindow.success += 1
                }

                //update request latency
                updatePlacement.impressionCap.total += latency
                // total and count together allow an average, for example 600 total over 3 loads
                // gives 200 ms.
                updatePlacement.impressionCap.count += 1
                updatePlacement.impressionCap.max =
                    max(updatePlacement.impressionCap.max, latency)
                updatePlacement.impressionCap.min =
                    min(updatePlacement.impressionCap.min, latency)
            }
        } catch (e: Throwable) {
            ErrorLogger.logError(e.stackTraceLines(10).joinToString("\n"),  "SET_LOADED_DATA_EXCEPTION")
        }
    }

    /**
     * Same lookup chain as trackLoadSuccess, but only latency is recorded, into clickCap rather
     * than impressionCap.
     */
    fun trackFailedToLoad(startTime: Long, adUnitId: String, sspName: String) {
        if(adUnitId.isEmpty()) return
        try {
            executor.submit {
                val latency = System.currentTimeMillis() - startTime

                val updateEntry = stats.entries.find {it.date == AdCacheManager.getUtcDateString()}
                if (updateEntry == null) return@submit

                val updateAdUnitId =
                    updateEntry.groups.find { it.adUnitId == adUnitId }
                if (updateAdUnitId == null) return@submit

                val updatePlacement = updateAdUnitId.sspConfigs.find { it.placement == sspName }
                if (updatePlacement == null) return@submit

                updatePlacement.clickCap.total += latency
                updatePlacement.clickCap.count += 1
                updatePlacement.clickCap.max =
                    max(updatePlacement.clickCap.max, latency)
                updatePlacement.clickCap.min =
                    min(updatePlacement.clickCap.min, latency)
            }
        } catch (e: Throwable) {
            ErrorLogger.logError(e.stackTraceLines(10).joinToString("\n"),  "SET_FAILED_TO_LOAD_DATA_EXCEPTION")
        }
    }

    /**
     * Counts a show and, on the first show of this id, records the delay since startTime into
     * loadStats.
     */
    fun trackAdUnitShown(adUnitId: String){
        if(adUnitId.isEmpty()) return
        try {
            executor.submit {
                val utcDate = AdCacheManager.getUtcDateString()
                // The right side still refers to the object's AtomicLong, because the local name
                // is not in scope within its own initializer; with startTime 10000 and now 13500
                // the value is 3500.
                val startTime = System.currentTimeMillis() - startTime.get()

                val updateEntry = stats.entries.find { it.date == utcDate } ?: AdUnitConfig(utcDate).apply {
                    stats.entries.add(this)
                }

                val updateAdUnitId = updateEntry.groups.find { it.adUnitId == adUnitId } ?: AdUnitGroup(adUnitId).apply{
                    updateEntry.groups.add(this)
                }

                // The list is already synchronized, but the check and add must be one step, so the
                // block holds its lock across both.
                synchronized(adUnitShownList) {
                    if(adUnitId !in adUnitShownList) {
                        adUnitShownList.add(adUnitId)


                        // Update start to show times
                        updateAdUnitId.loadStats.total += startTime
                        updateAdUnitId.loadStats.count += 1
                        updateAdUnitId.loadStats.max =
                            max( updateAdUnitId.loadStats.max, startTime)
                        updateAdUnitId.loadStats.min =
                            min( updateAdUnitId.loadStats.min, startTime)

                    }
                }

                // Outside the first-show check, so every show is counted.
                updateAdUnitId.shows.total += 1

            }
        } catch (e: Throwable) {
            ErrorLogger.logError(e.stackTraceLines(10).joinToString("\n"),  "SET_LAUNCH_TIME_DATA_EXCEPTION")
        }
    }

    /**
     * For sspName "13" with an in-house ad, first updates that ad's counter and its frequency
     * record, then updates the regular ad-unit stats like any other SSP.
     */
    fun trackImpression(adUnitId: String, inHouseAd: AdLoadConfig?, sspName: String){
        if(adUnitId.isEmpty()) return
        try {
            executor.submit {
                if("13" == sspName){
                    inHouseAd?.let {
                        // The in-house counter is created on the first impression for that id.
                        val inHousePlacement = inHouseStats.items.find { pid -> pid.name == inHouseAd.id } ?: Counter(inHouseAd.id).apply {
                            inHouseStats.items.add(this)
                        }
                        inHousePlacement.impressions += 1

                        // A timestamp is stored only when both limits are positive, so ads without
                        // a cap leave capRecords unchanged.
                        if(inHouseAd.timeoutSeconds > 0 && inHouseAd.frequencyLimit > 0){
                            //Save track data to frequency cap tracker
                            val timeNow = System.currentTimeMillis()
                            // Has its own catch, so a failure here still lets the stats update
                            // below run.
                            try {
                                synchronized(FrequencyCapper.capRecords){
                                    val segment =  FrequencyCapper.capRecords.segments.find { it.name == inHouseAd.id}
                                    // Appends to the ad's segment or, when it has none yet, adds a
                                    // new segment holding this single timestamp.
                                    segment?.ids?.add(timeNow)
                                        ?: FrequencyCapper.capRecords.segments.add(Segment(inHouseAd.id, mutableListOf(timeNow)))
                                }
                            }catch (e: Throwable){
                                ErrorLogger.logError(e.stackTraceLines(10).joinToString("\n"),  "IN_HOUSE_FREQ_CAP_EXCEPTION")
                            }
                        }
                    }

                }

                // This part returns early when no request was tracked for this ad unit today.
                val updateEntry = stats.entries.find {it.date == AdCacheManager.getUtcDateString()}
                if (updateEntry == null) return@submit

                val updateAdUnitId =
                    updateEntry.groups.find { it.adUnitId == adUnitId }
                if (updateAdUnitId == null) return@submit

                updateAdUnitId.requests.impressions += 1
                updateAdUnitId.shows.impressions += 1

                val updatePlacement = updateAdUnitId.sspConfigs.find { sspName == it.placement }
                if (updatePlacement == null) return@submit

                updatePlacement.timeWindow.impressions += 1
                updatePlacement.retryWindow.impressions += 1
            }
        } catch (e: Throwable) {
            ErrorLogger.logError(e.stackTraceLines(10).joinToString("\n"),  "SET_IMPRESSION_DATA_EXCEPTION")
        }
    }

    /**
     * Unlike the load and impression methods, this creates every missing level, including the
     * per-SSP record keyed by sspName.
     */
    fun trackSspRequest(adUnitId: String, sspName: String, bidding: Boolean){
        if(adUnitId.isEmpty()) return
        try {
            executor.submit {
                val utcDate = AdCacheManager.getUtcDateString()
                val updateEntry = stats.entries.find { it.date == utcDate } ?: AdUnitConfig(utcDate).apply {
                    stats.entries.add(this)
                }

                val updateAdUnitId = updateEntry.groups.find { it.adUnitId == adUnitId } ?: AdUnitGroup(adUnitId).apply {
                    updateEntry.groups.add(this)
                }

                val updatePlacement = updateAdUnitId.sspConfigs.find { it.placement == sspName}
                    ?: FrequencyConfig(sspName).apply {
                        updateAdUnitId.sspConfigs.add( this)
                    }

                updatePlacement.timeWindow.total += 1

                // Bidding requests are also counted separately in retryWindow.total.
                if(bidding){
                    updatePlacement.retryWindow.total += 1
                }
            }
        } catch (e: Throwable) {
            ErrorLogger.logError(e.stackTraceLines(10).joinToString("\n"),  "SET_SSP_REQUEST_DATA_EXCEPTION")
        }
    }

    /**
     * Adds price to the ad unit's revenue and impression count, then to the SSP record if one
     * exists; events with no matching day or group are dropped.
     */
    fun trackRevenue(adUnitId: String, price: Double, sspName: String) {
        if(adUnitId.isEmpty()) return
        try {
            executor.submit {
                val updateEntry = stats.entries.find {it.date == AdCacheManager.getUtcDateString()}
                    ?: return@submit
                val updateAdUnitId =
                    updateEntry.groups.find { it.adUnitId == adUnitId }
                        ?: return@submit

                updateAdUnitId.revenue =
                    updateAdUnitId.revenue + price
                updateAdUnitId.impressionCount += 1

                val updatePlacement = updateAdUnitId.sspConfigs.find { it.placement == sspName}
                    ?: return@submit

                // bidFloor accumulates the summed price for this SSP and lastShownAt counts
                // revenue events, as the code does.
                updatePlacement.bidFloor += price
                updatePlacement.lastShownAt += 1
            }
        } catch (e: Throwable) {
            ErrorLogger.logError(e.stackTraceLines(10).joinToString("\n"),  "SET_REVENUE_DATA_EXCEPTION")
        }
    }

    /**
     * Only in-house clicks are tracked: nothing is queued unless sspName is "13" and inHouseAd is
     * non-null, and adUnitId is not used.
     */
    fun trackClick(sspName: String, inHouseAd: AdLoadConfig?){
        if("13" == sspName && inHouseAd != null){
            try {
                executor.submit {
                    val inHousePlacement = inHouseStats.items.find { it.name == inHouseAd.id } ?: Counter(inHouseAd.id).apply {
                        inHouseStats.items.add(this)
                    }
                    inHousePlacement.clicks += 1
                }
            } catch (e: Throwable) {
                ErrorLogger.logError(e.stackTraceLines(10).joinToString("\n"),  "SET_CLICK_DATA_EXCEPTION")
            }
        }
    }
}
