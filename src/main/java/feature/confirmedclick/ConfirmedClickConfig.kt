/*
 * Parses a remote runtime string into the confirmed-click settings for the user's current banner
 * variant. The string holds one or more sets, and the first set whose variant list contains the
 * user's banner variant fills every public field. Earlier sets that do not match are skipped. The
 * setters are private, so ConfirmedClickFeature can only read the values. loadRuntime returns
 * false when no set matches or parsing throws.
 */
package feature.confirmedclick

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.Logger2

class ConfirmedClickConfig {
    /**
     * The feature compares this against the app's calendar day; it is picked from a
     * per-payer-status pair in the matched set.
     */
    var minDiff = 0
        private set
    /**
     * Holds [minimum banner impressions, window length in days]; the default means 50 impressions
     * over 7 days.
     */
    var impsDay: List<Int> = listOf(50, 7)
        private set
    /**
     * Maps a network abbreviation to a click-through-rate limit in percent.
     */
    var networkThreshold: Map<String, Double> = HashMap<String, Double>()
        private set
    var bannerUnClickable = 0
        private set
    var alternateAdUnit = ""
        private set
    var trackingFraction = 1.0
        private set
    /**
     * Set to -1 means no set has matched; it is not reset between calls.
     */
    private var matchedIndex = -1

    // Sets are separated by "##"; each set holds ":"-separated fields:
    // variants, minDiff per payer status, impsDay, network thresholds,
    // bannerUnClickable, alternate ad unit, tracking fraction
    fun loadRuntime(runtimeString: String): Boolean {
        if (!AdUtils.isValidString(runtimeString)) {
            return false
        }
        try {
            val parts = runtimeString.split("##")
            for (i in parts.indices) {
                val fields = parts[i].split(":")
                if (fields.size < 7) {
                    return false
                }
                val variantIds = fields[0].split("_").map {
                    it.toInt()
                }
                // Only the first matching set is applied, because the loop breaks after it.
                if (!variantIds.contains(AdmonMediation.getInstance().mediation.mediationData.userConfig.bannerVariant)) {
                    continue
                }
                matchedIndex = i
                // Payers read index 0 and non-payers index 1, so "2_5" gives a non-payer a minDiff
                // of 5.
                val payerIndex = if (!AdmonMediation.getInstance().applicationData.payerStatus) 1 else 0
                minDiff = fields[1].split("_").map {
                    it.toInt()
                }[payerIndex]
                impsDay = fields[2].split("@").map {
                    it.toInt()
                }
                networkThreshold = fields[3].split("@").associate {
                    val netData = it.split("_")
                    netData[0] to netData[1].toDouble()
                }
                bannerUnClickable = fields[4].toInt()
                val alternateAdUnitParts = fields[5].split("@")
                // The unit is taken only when its flag part is "1"; otherwise the earlier value is
                // kept.
                if (alternateAdUnitParts.size > 1 && alternateAdUnitParts[0] == "1") {
                    alternateAdUnit = alternateAdUnitParts[1]
                }
                trackingFraction = fields[6].toDouble()
                Logger2.d("Feature:", "ConfirmedClick: minDiff: $minDiff")
                Logger2.d("Feature:", "ConfirmedClick: impsDay: $impsDay")
                Logger2.d("Feature:", "ConfirmedClick: networkThreshold: $networkThreshold")
                Logger2.d(
                    "Feature:",
                    "ConfirmedClick: bannerUnClickable: $bannerUnClickable"
                )
                Logger2.d(
                    "Feature:",
                    "ConfirmedClick: alternateAdUnit: $alternateAdUnit"
                )
                Logger2.d(
                    "Feature:",
                    "ConfirmedClick: trackingFraction: $trackingFraction"
                )
                break
            }
        } catch (e: Exception) {
            // A non-numeric field or a threshold without "_" lands here, but fields already
            // assigned from this set keep their new values.
            Logger2.e("Feature:", "ConfirmedClick: exception in loading runtime", e)
            return false
        }
        if (matchedIndex == -1) {
            return false
        }
        return true
    }
}
