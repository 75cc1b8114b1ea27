/*
 * Parses a ':'-separated runtime string into three minimum install-day thresholds and three
 * tile-number lists for gate, double and auto-trigger flows. It picks the payer or non-payer group
 * and a clear bucket from average puzzle clears per active day. loadRuntimes reads payer status
 * and active-day counts from AdmonMediation, and it divides the caller-set totalPuzzleClears, so
 * that value must be assigned first. If parsing fails, loadRuntimes returns false and any fields
 * assigned before the failure keep their new values.
 */
package tallara

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.Logger2

class TallaRaConfig {

    /**
     * -1 means no threshold; TallaRaWithAds treats a -1 min diff as disabling that flow.
     */
    var gateLogicMinDiff = -1
    var doubleLogicMinDiff = -1
    var autoTriggerLogicMinDiff = -1

    private var gateTileNumberList: List<Int> = emptyList()
    private var doubleTileNumberList: List<Int> = emptyList()
    private var autoTriggerTileNumberList: List<Int> = emptyList()

    /**
     * Set by the caller before loadRuntimes; it is the numerator of clearsPerDauDays.
     */
    var totalPuzzleClears: Long = 0
    var clearsPerDauDays: Double = 0.0
    /**
     * Stays -1 until loadRuntimes finds a bucket.
     */
    var clearBucket: Int = -1

    /**
     * Each access builds a new sorted list, so callers never see the parsed order.
     */
    val gateTileNumbers: List<Int>
        get() = gateTileNumberList.sorted()

    val doubleTileNumbers: List<Int>
        get() = doubleTileNumberList.sorted()

    val autoTriggerTileNumbers: List<Int>
        get() = autoTriggerTileNumberList.sorted()

    // Returns the highest index whose '_'-separated threshold is not above value, or -1.
    fun findBucketIndex(bucketString: String, value: Double): Int {

        if (!AdUtils.isValidString(bucketString)) {
            return -1
        }

        if (bucketString == "-1") {
            return -1
        }

        try {
            // A non-numeric piece, including an empty one from "5__10", throws and is caught
            // below.
            val bucket = bucketString.split("_").map { it.toDouble() }

            // Scanning from the top returns the highest passing index: with "0_5_10" and value 7,
            // 10 fails and 5 passes, giving 1; value -1 passes none and gives -1.
            for (i in bucket.indices.reversed()) {
                if (value >= bucket[i]) {
                    return i
                }
            }
        } catch (e: Exception) {
            Logger2.e("Feature:", "tallaRa: exception while calculating bucket $bucketString $e")
            return -1
        }

        return -1
    }

    fun loadRuntimes(runtime: String?): Boolean {
        if (!AdUtils.isValidString(runtime)) {
            return false
        }

        // Seven ':'-separated fields: gate, double and auto-trigger min diffs ('_' between payer and
        // non-payer values), clear buckets ('^' between payer groups, '_' between thresholds), then
        // gate, double and auto-trigger tile numbers ('^' between payer groups, '@' between buckets,
        // '_' between numbers).

        try {

            // Fields beyond the seventh are ignored.
            val runtime = runtime!!.split(":")
            if (runtime.size < 7) {
                Logger2.d("Feature:", "tallaRa: runtime length less ${runtime.size}")
                return false
            }

            val to = AdUtils.getDMinusNthDayMidnightTimestamp(1L)
            val from = AdUtils.getDMinusNthDayMidnightTimestamp(7L)

            // Selects which '_' or '^' group is read from every field.
            val index = if (AdmonMediation.getInstance().applicationData.payerStatus) {
                0
            } else {
                1
            }

            val calendarDay = AdmonMediation.getInstance().applicationData.calendarDay
            val dauDaysInLast7Days = AdmonMediation.getInstance().featureController.historicalClient.getDauDaysLastNDays(from, to)
            // Guards against dividing by zero: 42 clears over 6 active days gives 7.0, and 0 days
            // gives 0.0.
            clearsPerDauDays = if (dauDaysInLast7Days != 0) totalPuzzleClears.toDouble() / dauDaysInLast7Days else 0.0

            Logger2.d("Feature:", "tallaRa: calendarDay: $calendarDay")
            Logger2.d("Feature:", "tallaRa: totalPuzzleClears: $totalPuzzleClears")
            Logger2.d("Feature:", "tallaRa: dauDaysInLast7Days: $dauDaysInLast7Days")
            Logger2.d("Feature:", "tallaRa: clearsPerDauDays: $clearsPerDauDays")

            // A field with only one '_' group makes the non-payer index 1 throw, which the catch
            // below turns into false.
            gateLogicMinDiff = runtime[0].split("_")[index].toInt()
            doubleLogicMinDiff = runtime[1].split("_")[index].toInt()
            autoTriggerLogicMinDiff = runtime[2].split("_")[index].toInt()
            clearBucket = findBucketIndex(runtime[3].split("^")[index], clearsPerDauDays)

            // A rate below the lowest threshold rejects the runtime, although the min diffs above
            // are already assigned.
            if (clearBucket < 0) {
                Logger2.d("Feature:", "tallaRa: clear bucket not calculated correctly $clearBucket")
                return false
            }

            // The bucket picks the '@' group: "3_1@5_2" with bucket 1 yields [5, 2], which the
            // getter returns as [2, 5].
            gateTileNumberList = runtime[4].split("^")[index].split("@")[clearBucket].split("_").map { it.toInt() }
            doubleTileNumberList = runtime[5].split("^")[index].split("@")[clearBucket].split("_").map { it.toInt() }
            autoTriggerTileNumberList = runtime[6].split("^")[index].split("@")[clearBucket].split("_").map { it.toInt() }

            Logger2.d("Feature:", "tallaRa: clearBucket: $clearBucket")
            Logger2.d("Feature:", "tallaRa: gateLogicMinDiff $gateLogicMinDiff")
            Logger2.d("Feature:", "tallaRa: doubleLogicMinDiff $doubleLogicMinDiff")
            Logger2.d("Feature:", "tallaRa: autoTriggerLogicMinDiff $autoTriggerLogicMinDiff")
            Logger2.d("Feature:", "tallaRa: gateTileNumbers $gateTileNumberList")
            Logger2.d("Feature:", "tallaRa: doubleTileNumbers $doubleTileNumberList")
            Logger2.d("Feature:", "tallaRa: autoTriggerTileNumbers $autoTriggerTileNumberList")

            return true
        } catch (e: Exception) {
            Logger2.e("Feature:", "tallaRa: exception in parsing runtimes $e")
            return false
        }
    }

    /**
     * Uses the sorted getters, so the string shows sorted lists.
     */
    override fun toString(): String {
        return "${gateLogicMinDiff}:${doubleLogicMinDiff}:${autoTriggerLogicMinDiff}:${gateTileNumbers}:${doubleTileNumbers}:${autoTriggerTileNumbers}"
    }
}
