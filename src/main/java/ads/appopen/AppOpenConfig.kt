/*
 * Holds the thresholds and switches for app open ads and fills them from one colon-separated
 * runtime string. loadRuntime reads at least 14 fields in a fixed order, with list fields written
 * as underscore-joined integers. Fields are overwritten one at a time, so a parse that fails
 * partway leaves the earlier fields updated and the rest at their previous values. toString joins
 * most fields with colons for health reporting.
 */
package ads.appopen

import ad.game.config.AdConfig2
import app.net2.Logger2 as Logger

class AppOpenConfig {
    //Switch for app open ad unit
    var launchSwitch: Int = 1

    //Minimum calendar day (cohort) of the user
    var minCohort: Int = 14

    /**
     * Read from field 2 as underscore-joined integers, for example "0_1" becomes [0, 1], and
     * passed to FeatureEligibility.isUserPayerFlagEligible.
     */
    var payerFlag: List<Int> = ArrayList(mutableListOf(0, 1))

    /**
     * Passed to FeatureEligibility.isUserPuzzleNumEligible during session eligibility.
     */
    var minPuzzle: Int = 50

    /**
     * Compared with the time elapsed since the app pause, in the units of
     * AdUtils.getCurrentTimestamp.
     */
    var launchCoolDownTime: Long = 10

    //how frequently we should wait
    var frequencyGap: Int = 1

    //Cooldown from last ad [0] - last It, [1] - last RV
    var timeLastAds: List<Int> = ArrayList(mutableListOf(120, 60))

    /**
     * A user passes only when the day's session number plus soft launches is greater than this
     * value.
     */
    var minSessionDay: Int = 2

    //Puzzles to clear after an app open ad was shown
    var puzzleGap: Int = 1

    //It compare feature switch
    var itCompareSwitch: Int = 0

    var itCompareMultiplier: Double = 1.2

    private var itCompareWeights: List<Int> = ArrayList(mutableListOf(1, 0, 0, 0, 0))

    //Feature flag for backfill
    var appOpenBackfillSwitch: Int = 0

    //Sampling rate of tracking app open ads
    var trackingSamplingRate: Double = 1.0

    //Screens on which app open ads are enabled
    var enabledScreens: MutableList<String?> = ArrayList<String?>()

    /**
     * Example input "1:14:0_1:50:10:1:120_60:2:1:0:1.2:1_0_0_0_0:0:1.0" gives payerFlag [0, 1],
     * timeLastAds [120, 60] and a sampling rate of 1.0, and the method returns true.
     */
    fun loadRuntime(runtimeData: String): Boolean {
        try {
            val parts: List<String> = runtimeData.split(":")
            // A string with fewer than 14 parts is rejected before any field changes, and parts
            // after index 13 are ignored.
            if (parts.size < 14) {
                return false
            }
            // A part that is not a number throws NumberFormatException, which the catch turns into
            // a false result.
            launchSwitch = parts[0].toInt()
            minCohort = parts[1].toInt()
            payerFlag = parts[2].split("_").map { it.toInt() }
            minPuzzle = parts[3].toInt()
            launchCoolDownTime = parts[4].toLong()
            frequencyGap = parts[5].toInt()

            // canShowAppOpen reads indexes 0 and 1 of this list, so it needs at least two entries.
            timeLastAds = parts[6].split("_").map{it.toInt()}
            minSessionDay = parts[7].toInt()
            puzzleGap = parts[8].toInt()
            itCompareSwitch = parts[9].toInt()
            itCompareMultiplier = parts[10].toDouble()
            itCompareWeights = parts[11].split("_").map { it.toInt() }
            appOpenBackfillSwitch = parts[12].toInt()
            trackingSamplingRate = parts[13].toDouble()

            // This appends entry 0 of the surface screen map to the screens that the manager
            // checks and does not replace the list.
            enabledScreens.add(AdConfig2.AD_APP_OPEN_SURFACE_SCREEN_MAP[0])

            //Logging
            Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: launchSwitch " + launchSwitch)
            Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: minCohort " + minCohort)
            Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: payerFlag " + payerFlag)
            Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: minPuzzle " + minPuzzle)
            Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: launchCoolDownTime " + launchCoolDownTime)
            Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: frequencyGap " + frequencyGap)
            Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: timeLastAds " + timeLastAds)
            Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: minSessionDay " + minSessionDay)
            Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: puzzleGap " + puzzleGap)
            Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: itCompareSwitch " + itCompareSwitch)
            Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: itCompareMultiplier " + itCompareMultiplier)
            Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: screenEnableInfo " + AdConfig2.AD_APP_OPEN_SURFACE_SCREEN_MAP[0].toString())
            Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: appOpenBackfillSwitch " + appOpenBackfillSwitch)
            Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: trackingSamplingRate " + trackingSamplingRate)
            Logger.d("Mediation: Max: Feature:", "AppOpen: Runtime: enabledScreens " + enabledScreens)
            return true
        } catch(e: java.lang.Exception) {
            Logger.e("Mediation: Max: Feature:", "AppOpen: Could not parse runtime of App Open Runtime", e)
        }
        return false
    }

    /**
     * Lists print in Kotlin's bracketed form, such as [0, 1], and the sampling rate and screens
     * are left out, so this text cannot be fed back into loadRuntime.
     */
    override fun toString(): String {
        return launchSwitch.toString() + ":" + minCohort + ":" +
                payerFlag + ":" +
                minPuzzle + ":" +
                launchCoolDownTime + ":" +
                frequencyGap + ":" +
                timeLastAds + ":" +
                minSessionDay + ":" +
                puzzleGap + ":" +
                itCompareSwitch + ":" +
                itCompareMultiplier + ":" +
                itCompareWeights + ":" +
                appOpenBackfillSwitch
    }
}
