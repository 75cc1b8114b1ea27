/*
 * Holds tunable ad-timing and eligibility settings and fills them from one colon-delimited runtime
 * string. loadRuntimes splits that string, parses each field in a fixed order into these
 * properties, and delegates two sub-fields to parseEligibleScreens and parseAppOpenUnits. The
 * fields start with built-in defaults and are overwritten only by a load call. A failed load can
 * still leave some fields changed, because each field is assigned as soon as it is parsed.
 * toString joins the current values with colons for display, but its output uses a different
 * layout from the string loadRuntimes expects.
 */
package admon.screentransition

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.Logger2

class RuntimeConfig {
    /**
     * Two-element list taken from field 0, for example "-1_14" gives [-1, 14].
     */
    var eligibleDiff: List<Int> = listOf(-1, 14)
    var minPuzzle = 50
    var transitionFreqThreshold = 3
    var screenTransitionAdsCooldown = 180
    var appOpenAdsCooldown = 180
    var audioAdsCooldown = -1
    var itAdsCooldown = 120
    var rvAdsCooldown = 60
    var midPuzzleAdsCooldown = -1
    var puzzleGap = 0
    var maxScreenTransitionAds = 0
    /**
     * Replaced only when field 6 is not "-1". Otherwise the list from a previous load or the empty
     * default stays.
     */
    var popUpConsiderationVals: MutableList<String> = mutableListOf()
    var puzzleTransitionSwitch = true
    var otherScreensTransitionSwitch = false
    /**
     * Maps each sanitized screen name to its integer factor. It is rebuilt on every successful
     * pass through field 8.
     */
    var eligibleScreensData: MutableMap<String, Int> = mutableMapOf()
    var itCompareEligibleDiff: List<Int> = listOf(-1, 14)
    var itCompareMultiplier1 = 1.5
    var itCompareMultiplier2 = 1.2
    var appOpenReloadAdUnits: MutableList<String> = mutableListOf()
    var appOpenReloadCount = 0
    var appOpenReloadCpmThreshold = 0.0
    var rewardFlow = false
    var rewardValue = 0
    var splashScreenSwitch = false
    var showCallDelay = 0

    /**
     * Keeps only tokens that start with "AO" followed by digits. For example, "AO3_AO12_X_AO"
     * yields ["app_open_3", "app_open_12"], because "X" lacks the prefix and "AO" has nothing
     * after it. A token such as "AOx" fails toInt, is logged and skipped, and the rest of the
     * input is still processed. Empty or unmatched input returns an empty list.
     */
    fun parseAppOpenUnits(aoInput: String): MutableList<String> {
        val units = mutableListOf<String>()
        for (ao in aoInput.split("_")) {
            if (!ao.startsWith("AO")) { continue }
            if (ao.length <= 2) { continue }
            try {
                val adId = ao.substring(2).toInt()
                val aoAdUnit = "app_open_" + adId
                if (aoAdUnit.isNotEmpty()) {
                    units.add(aoAdUnit)
                }
            } catch (nfe: NumberFormatException) {
                // The exception is reported here rather than rethrown, so one bad token does not
                // abort the whole loadRuntimes call.
                AdmonMediation.instance.admonConfig.logException(nfe)
            }
        }
        return units
    }

    /**
     * Splits entries on '^' and each entry on '@'. An entry without exactly one '@' or with a
     * non-integer factor is dropped. For example, "a@2^b@x^c" keeps only the "a" entry with factor
     * 2. When two entries sanitize to the same name, toMap keeps the later factor.
     */
    fun parseEligibleScreens(input: String) {
        val screensData = input.split("^").mapNotNull {
            tempStr ->
            tempStr.split("@").let {
                if (it.size == 2) {
                    val screenName = AdUtils.sanitizeToLowercaseAlphabets(it[0])
                    val factor = it[1].toIntOrNull()
                    if (factor != null) {
                        screenName to factor
                    } else null
                } else null
            }
        }.toMap() as MutableMap<String, Int>
        eligibleScreensData = screensData
    }

    // Expects at least 18 colon-separated fields; sub-values are split by '_', '@' or '^'.
    fun loadRuntimes(runtimeString: String): Boolean {
        // Returns before touching any field when AdUtils rejects the string.
        if (!AdUtils.isValidString(runtimeString)) { return false }
        try {
            val runtimes = runtimeString.split(":")

            // Only fields 0 to 17 are read, so any extra trailing fields are ignored.
            if (runtimes.size < 18) { return false }

            val eligibleDiffParts = runtimes[0].split("_")
            if (eligibleDiffParts.size < 2) { return false }
            // toInt throws on non-numeric text. The outer catch turns that into a false return,
            // after the fields already assigned in this call have been set.
            eligibleDiff = listOf(eligibleDiffParts[0].toInt(), eligibleDiffParts[1].toInt())
            minPuzzle = runtimes[1].toInt()
            transitionFreqThreshold = runtimes[2].toInt()

            val placementCooldowns = runtimes[3].split("_")
            if (placementCooldowns.size < 6) { return false }
            screenTransitionAdsCooldown = placementCooldowns[0].toInt()
            appOpenAdsCooldown = placementCooldowns[1].toInt()
            audioAdsCooldown = placementCooldowns[2].toInt()
            itAdsCooldown = placementCooldowns[3].toInt()
            rvAdsCooldown = placementCooldowns[4].toInt()
            midPuzzleAdsCooldown = placementCooldowns[5].toInt()
            puzzleGap = runtimes[4].toInt()
            maxScreenTransitionAds = runtimes[5].toInt()
            // The literal "-1" marks "no pop-up values" and leaves the current list unchanged.
            if (runtimes[6] != "-1") {
                popUpConsiderationVals = runtimes[6].split("@").toMutableList()
                for (i in popUpConsiderationVals.indices) {
                    popUpConsiderationVals[i] = AdUtils.sanitizeToLowercaseAlphabets(popUpConsiderationVals[i])
                }
            }

            // Field 7 carries two flags. Only the exact text "1" counts as true, so "1_0" enables
            // puzzle transitions and disables other-screen transitions.
            val puzzleTransitionSwitches = runtimes[7].split("_")
            if (puzzleTransitionSwitches.size < 2) { return false }
            puzzleTransitionSwitch = puzzleTransitionSwitches[0] == "1"
            otherScreensTransitionSwitch = puzzleTransitionSwitches[1] == "1"

            // Unlike field 6, a "-1" here fails the whole load, so field 8 must always carry
            // screen data.
            if (runtimes[8] == "-1") { return false }
            parseEligibleScreens(runtimes[8])

            val itCompareEd = runtimes[9].split("_")
            if (itCompareEd.size < 2) { return false }
            itCompareEligibleDiff = listOf(itCompareEd[0].toInt(), itCompareEd[1].toInt())

            val itCompareMul = runtimes[10].split("_")
            if (itCompareMul.size < 2) { return false }
            itCompareMultiplier1 = itCompareMul[0].toDouble()
            itCompareMultiplier2 = itCompareMul[1].toDouble()

            // The AO list is parsed leniently: bad tokens are dropped, never failing the load,
            // while the count and threshold that follow must be numeric.
            appOpenReloadAdUnits = parseAppOpenUnits(runtimes[11])
            appOpenReloadCount = runtimes[12].toInt()
            appOpenReloadCpmThreshold = runtimes[13].toDouble()

            // Fields 14 and 16 are true only for the exact text "1"; any other value, including
            // "true", gives false.
            rewardFlow = runtimes[14] == "1"
            rewardValue = runtimes[15].toInt()
            splashScreenSwitch = runtimes[16] == "1"
            showCallDelay = runtimes[17].toInt()

            Logger2.d(TAG, "sta: runtime: eligibleDiff: $eligibleDiff")
            Logger2.d(TAG, "sta: runtime: minPuzzle: $minPuzzle")
            Logger2.d(TAG, "sta: runtime: transitionFreqThreshold: $transitionFreqThreshold")
            Logger2.d(TAG, "sta: runtime: placement cooldowns: $placementCooldowns")
            Logger2.d(TAG, "sta: runtime: puzzleGap: $puzzleGap")
            Logger2.d(TAG, "sta: runtime: maxScreenTransitionAds: $maxScreenTransitionAds")
            Logger2.d(TAG, "sta: runtime: popUpConsiderationVals: $popUpConsiderationVals")
            Logger2.d(TAG, "sta: runtime: transitionSwitches: $puzzleTransitionSwitches")
            Logger2.d(TAG, "sta: runtime: eligibleScreensData: $eligibleScreensData")
            Logger2.d(TAG, "sta: runtime: itCompareEligibleDiff: $itCompareEligibleDiff")
            Logger2.d(TAG, "sta: runtime: itCompareMultipliersData: $itCompareMul")
            Logger2.d(TAG, "sta: runtime: appOpenReloadAdUnits: $appOpenReloadAdUnits")
            Logger2.d(TAG, "sta: runtime: appOpenReloadCount: $appOpenReloadCount")
            Logger2.d(TAG, "sta: runtime: appOpenReloadCpmThreshold: $appOpenReloadCpmThreshold")
            Logger2.d(TAG, "sta: runtime: rewardFlow: $rewardFlow")
            Logger2.d(TAG, "sta: runtime: rewardValue: $rewardValue")
            Logger2.d(TAG, "sta: runtime: splashScreenSwitch: $splashScreenSwitch")
            Logger2.d(TAG, "sta: runtime: showCallDelay: $showCallDelay")
        } catch (e: Exception) {
            Logger2.e(TAG, "sta: loadRuntime", e)
            return false
        }

        return true
    }

    /**
     * Lists print with brackets and the cooldowns are separated by colons rather than underscores.
     * Feeding this output back into loadRuntimes would not reproduce the same settings.
     */
    override fun toString(): String {
        return "$eligibleDiff" +
                ":$minPuzzle" +
                ":$transitionFreqThreshold" +
                ":$screenTransitionAdsCooldown" +
                ":$appOpenAdsCooldown" +
                ":$audioAdsCooldown" +
                ":$itAdsCooldown" +
                ":$rvAdsCooldown" +
                ":$midPuzzleAdsCooldown" +
                ":$puzzleGap" +
                ":$maxScreenTransitionAds" +
                ":$popUpConsiderationVals" +
                ":$puzzleTransitionSwitch" +
                ":$otherScreensTransitionSwitch" +
                ":$eligibleScreensData" +
                ":$itCompareEligibleDiff" +
                ":$itCompareMultiplier1" +
                ":$itCompareMultiplier2" +
                ":$appOpenReloadAdUnits" +
                ":$appOpenReloadCount" +
                ":$appOpenReloadCpmThreshold" +
                ":$rewardFlow" +
                ":$rewardValue" +
                ":$splashScreenSwitch" +
                ":$showCallDelay"
    }

    companion object {
        /**
         * Prefix passed to every Logger2 call in this class.
         */
        private const val TAG = "Feature:"
    }
}
