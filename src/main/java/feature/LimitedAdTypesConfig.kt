/*
 * Holds limited-ad-types tuning values parsed from a runtime string. Entries in that string are
 * separated by "##" and columns by ':'. loadRuntime takes the first entry that has at least eight
 * columns and passes the optional country filter, assigns its values and returns true. The fields
 * keep their defaults until a successful parse. toString prints the eight values joined by ':'.
 */
package feature

import admon.mediation.AdmonMediation
import app.net2.Logger2

class LimitedAdTypesConfig() {

    /**
     * These defaults apply until loadRuntime assigns a matching entry.
     */
    var dauDayWindow = 7
    var crashDayDiff: List<Int> = listOf(0)
    var bannerRefreshRate = 0
    var phase1Strength = 0
    var revertWindow: List<Int> = listOf(0)
    var phaseMemoryWindow: List<Int> = listOf(0)
    var runPhaseMemoryWindowLogic = 0
    private var trackingConsideration = 0

    fun loadRuntime(runtimeData: String): Boolean {

        val TAG = "Feature:"
        Logger2.d(TAG,"LimitedAdTypes: loadRuntime: runtimeData - "+runtimeData)

        try {
            // For example, "7:0_1:30:2:3_5:4:1:0" gives dauDayWindow 7, crashDayDiff [0, 1],
            // bannerRefreshRate 30, phase1Strength 2, revertWindow [0, 3, 5], phaseMemoryWindow
            // [0, 4], runPhaseMemoryWindowLogic 1 and trackingConsideration 0.
            val runtimeArray = runtimeData.split("##").toTypedArray()

            for (runtime in runtimeArray) {
                val runTimeColumn = runtime.split(*charArrayOf(':')).toTypedArray()
                // Entries with fewer than eight columns are skipped. Entries with ten or more
                // columns are parsed without the country check.
                if (runTimeColumn.size >= 8) {
                    // An optional ninth column restricts the entry to the listed countries
                    if (runTimeColumn.size == 9) {
                        val country = runTimeColumn[8].split(*charArrayOf('_')).toTypedArray()
                        val countryCode = AdmonMediation.getInstance().admonConfig.countryCode()
                        if (country.size != 0 && !country.contains(countryCode))
                            continue
                    }

                    dauDayWindow = runTimeColumn[0].toInt()
                    crashDayDiff = runTimeColumn[1].split("_").map { it.toInt() }.toMutableList()
                    bannerRefreshRate = runTimeColumn[2].toInt()
                    phase1Strength = runTimeColumn[3].toInt()
                    // A leading 0 is added to the parsed values, so the list is one longer than
                    // the column's item count.
                    revertWindow = mutableListOf<Int>(0) +
                            runTimeColumn[4].split("_").map { it.toInt() }.toMutableList()
                    phaseMemoryWindow  = mutableListOf<Int>(0) +
                            runTimeColumn[5].split("_").map { it.toInt() }.toMutableList()
                    runPhaseMemoryWindowLogic = runTimeColumn[6].toInt()
                    trackingConsideration = runTimeColumn[7].toInt()

                    Logger2.d(TAG,"LimitedAdTypes: dauDayWindow "+dauDayWindow)
                    Logger2.d(TAG,"LimitedAdTypes: crashDayDiff "+crashDayDiff)
                    Logger2.d(TAG,"LimitedAdTypes: bannerRefreshRate "+bannerRefreshRate)
                    Logger2.d(TAG,"LimitedAdTypes: phase1Strength "+phase1Strength)
                    Logger2.d(TAG,"LimitedAdTypes: revertWindow "+revertWindow)
                    Logger2.d(TAG,"LimitedAdTypes: phaseMemoryWindow "+phaseMemoryWindow)
                    Logger2.d(TAG,"LimitedAdTypes: runPhaseMemoryWindowLogic "+runPhaseMemoryWindowLogic)
                    Logger2.d(TAG,"LimitedAdTypes: trackingConsideration "+trackingConsideration)

                    // The first accepted entry ends the search, and later entries are ignored.
                    return true
                }
            }
        } catch (e: Exception) {
            // A value that is not a number throws here. Fields assigned before the failing column
            // keep their new values, and the method returns false.
            Logger2.e(TAG, "LimitedAdTypes: Could not parse runtime",e)
        }
        return false
    }

    /**
     * Lists print in bracketed form, such as [0, 3, 5], not the underscore form that loadRuntime
     * reads.
     */
    override fun toString(): String {
        return "$dauDayWindow:$crashDayDiff:$bannerRefreshRate:$phase1Strength:$revertWindow:$phaseMemoryWindow:$runPhaseMemoryWindowLogic:$trackingConsideration"
    }
}
