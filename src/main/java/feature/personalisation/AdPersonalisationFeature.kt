/*
 * Picks per-user ad settings from a colon-separated runtime string by placing the user into
 * buckets and reading the values stored for those buckets. loadRuntimes computes three measures
 * (calendar day, average puzzle clear time from puzzleData, and DAU days over the last seven days)
 * and turns each into a bucket with parseBucket. It then uses parseRuntime to pick the cool-down
 * time, the puzzle interval and two switch settings from grids indexed by those buckets.
 * puzzleData must be set before loadRuntimes is called, and the results live in the public fields
 * read by the switch getters and toString.
 */
package feature.personalisation

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.Logger2

class AdPersonalisationFeature {

    var coolDownTime = 0
    var puzzleInterval = 0
    var frequencyIncSetting = 0
    var frequencyLogicSetting = 0

    /**
     * Each bucket is (index, threshold count); (-1, -1) means not yet computed or not parsed.
     */
    var cohortBucket = Pair(-1, -1)
    var avgClearTimeBucket = Pair(-1, -1)
    var dauDaysBucket = Pair(-1, -1)

    /**
     * Set to false by any failed parseRuntime. Nothing in this class sets it back to true, so
     * later loadRuntimes calls also return false.
     */
    var enabled = true

    /**
     * loadRuntimes divides second by first to get the average clear time; a zero first gives 0.0.
     */
    var puzzleData = Pair(0L, 0L)

    // Returns the index of the highest threshold not above value (or -1) and the threshold count
    fun parseBucket(thresholdsString: String?, value: Double): Pair<Int, Int> {
        if (!AdUtils.isValidString(thresholdsString)) return Pair(-1, -1)
        if (thresholdsString == "-1") return Pair(-1, -1)

        try {

            // The scan needs ascending thresholds: it starts at the last threshold and stops at
            // the first one not above value. Example: "0_3_7" with value 5 gives (1, 3), and value
            // -2 gives (-1, 3). A non-numeric part throws, and the method returns (-1, -1).
            val thresholds = ArrayList(thresholdsString!!.split("_").map { it.toDouble() })
            var index = thresholds.size - 1
            while (index >= 0 && value < thresholds[index]) index -= 1

            return Pair(index, thresholds.size)
        }
        catch (e : Exception)
        {
            Logger2.e("Feature:","itAdPersonalisation: exception while calculating bucket $thresholdsString $e")
        }
        return Pair(-1, -1)

    }

    /**
     * runtime is a grid, with groups split by "@" and values within a group split by "_".
     * dimension picks the group and its count must match the number of groups; element picks the
     * value and its count must match that group's size. Example: "1_0@0_1@1_1@0_0" with dimension
     * (2, 4) and element (1, 2) gives 1. Any mismatch, negative index or parse error sets enabled
     * to false and returns 0.
     */
    fun parseRuntime(runtime : String?, dimension: Pair<Int, Int>, element: Pair<Int, Int>) : Int
    {
        try
        {
            if(!AdUtils.isValidString(runtime)) {
                enabled = false
                return 0
            }
            val list = runtime!!.split("@")
            if (dimension.first <= -1) {
                enabled = false
                return 0
            }
            if(list.size != dimension.second) {
                enabled = false
                return 0
            }
            val oneList = list[dimension.first].split("_")

            if (element.first <= -1) {
                enabled = false
                return 0
            }
            if(oneList.size != element.second) {
                enabled = false
                return 0
            }

            return oneList[element.first].toInt()
        }
        catch (e : Exception)
        {
            enabled=false
            Logger2.d("Feature:","itAdPersonalisation: exception while calculating bucket runtimes $runtime")
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return 0
    }

    /**
     * True only when the setting is exactly 1, so the 0 returned by a failed parse reads as off.
     */
    fun getFrequencyIncSwitch() : Boolean
    {
        return frequencyIncSetting == 1
    }

    fun getFrequencyLogicSwitch() : Boolean
    {
        return frequencyLogicSetting == 1
    }

    fun loadRuntimes(runtimeString: String) : Boolean
    {
        if (!AdUtils.isValidString(runtimeString)) {
            return false
        }
        try {
            val list = runtimeString.split(":")
            // Needs fields 0 to 12: three threshold lists, the two switch grids, then four
            // cool-down grids and four puzzle-interval grids, one for each DAU-days bucket.
            if(list.size < 13)
            {
                Logger2.d("Feature:","itAdPersonalisation: runtime length less ${list.size}")
                return false
            }
            // Midnights one day back and seven days back; the older one is passed first to
            // getDauDaysLastNDays.
            val startDay = AdUtils.getDMinusNthDayMidnightTimestamp(1)
            val secondDay = AdUtils.getDMinusNthDayMidnightTimestamp(7)

            val calendarDay = AdmonMediation.instance.applicationData.calendarDay
            val avgPuzzleClearTime = if(puzzleData.first != 0L) puzzleData.second / (puzzleData.first).toDouble() else 0.0
            val dauDaysInLast7Days = AdmonMediation.instance.featureController.historicalClient.getDauDaysLastNDays(secondDay,startDay)

            Logger2.d("Feature:","itAdPersonalisation: calendarDay: $calendarDay")
            Logger2.d("Feature:","itAdPersonalisation: puzzleData: $puzzleData")
            Logger2.d("Feature:","itAdPersonalisation: avgPuzzleClearTime: $avgPuzzleClearTime")
            Logger2.d("Feature:","itAdPersonalisation: dauDaysInLast7Days: $dauDaysInLast7Days")

            // Buckets are stored before the checks below, so after a false return they keep these
            // new values.
            cohortBucket = parseBucket(list[0],calendarDay.toDouble())
            avgClearTimeBucket = parseBucket(list[1],avgPuzzleClearTime)
            dauDaysBucket = parseBucket(list[2],dauDaysInLast7Days.toDouble())


            Logger2.d("Feature:","itAdPersonalisation: cohortBucket: ${cohortBucket.first} cohortBucketLength: ${cohortBucket.second}")
            Logger2.d("Feature:","itAdPersonalisation: avgClearTimeBucket: ${avgClearTimeBucket.first} avgClearTimeBucketLength: ${avgClearTimeBucket.second}")
            Logger2.d("Feature:","itAdPersonalisation: dauDaysBucket: ${dauDaysBucket.first} dauDaysBucketLength: ${dauDaysBucket.second}")

            if(cohortBucket.first == -1 || avgClearTimeBucket.first == -1 || dauDaysBucket.first == -1) {
                Logger2.d("Feature:","itAdPersonalisation: buckets calculated are not correct")
                return false
            }

            // Exactly four DAU-days thresholds keep 5 + index within fields 5 to 8 and 9 + index
            // within fields 9 to 12.
            if(dauDaysBucket.second != 4)
            {
                Logger2.d("Feature:","itAdPersonalisation: dau days bucket length is wrong, turning off feature")
                return false
            }

            // The switches are indexed first by DAU-days bucket, then by clear-time bucket.
            // Cool-down and interval first choose a field by DAU-days bucket, then index into it
            // by cohort bucket and clear-time bucket.
            frequencyLogicSetting = parseRuntime(list[3],dauDaysBucket, avgClearTimeBucket)
            frequencyIncSetting = parseRuntime(list[4], dauDaysBucket, avgClearTimeBucket)
            coolDownTime = parseRuntime(list[5 + dauDaysBucket.first],cohortBucket, avgClearTimeBucket)
            puzzleInterval = parseRuntime(list[9 + dauDaysBucket.first],cohortBucket, avgClearTimeBucket)

            Logger2.d("Feature:","itAdPersonalisation: frequencyLogicSwitch $frequencyLogicSetting")
            Logger2.d("Feature:","itAdPersonalisation: frequencyIncSwitch $frequencyIncSetting")
            Logger2.d("Feature:","itAdPersonalisation: coolDownTime $coolDownTime")
            Logger2.d("Feature:","itAdPersonalisation: puzzleInterval $puzzleInterval")

            // Returns enabled rather than true, so if any of the four parseRuntime calls fails the
            // load fails. The fields still hold the values read, with 0 wherever parsing failed.
            return enabled
        }
        catch (e : java.lang.Exception)
        {
            Logger2.e("Feature:","itAdPersonalisation: exception in parsing runtimes $e")
        }
        return false
    }

    override fun toString(): String {
        // Joins the values in the order cool-down, puzzle interval, inc setting, logic setting.
        return "${coolDownTime}:${puzzleInterval}:${frequencyIncSetting}:${frequencyLogicSetting}"
    }
}
