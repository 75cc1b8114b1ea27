/*
 * Holds the waterfall timing and pricing parameters for one ad type and fills them from a remote
 * runtime string made of "##"-separated segments. loadRuntimes walks the segments in order and
 * applies the first one that has enough colon fields and targets the requested placement; it
 * reports whether any segment was applied. The field initializers act as defaults, and
 * CustomAdapterRuntimeConfig returns the same numbers for unknown ad types.
 */
package customadapter.config

import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.Logger2

class WaterfallRuntimeParams {
    /**
     * Initial values stay in effect until a segment is applied, and a later call that applies
     * nothing keeps whatever an earlier call set.
     */
    var waterfallStartTimeGap: Int = 30
    var nextLineRequestGap:    Int = 5
    var maxLiveRequest:        Int = 2
    var loadedAdNotShownCount: Int = 4
    var loadedAdFlushTime:     Int = 3600
    var trackingSamplingRate: Double = 1.0
    var floorMultiplier: Double = -1.0
    var ceilMultiplier:  Double = -1.0
    var restartOnClose:  Boolean = false
    var loadSuccessSentIncrementValue: Int = 0

    /**
     * Returns true only after a segment was applied. Null, empty or single-segment input, no
     * placement match and parse errors all return false.
     */
    fun loadRuntimes(inputRuntime: String?, whichPlacementId: Int): Boolean {
        try {
            if (inputRuntime?.isNotEmpty() == true) {

                val allCaps = inputRuntime.split("##")

                // A string with no "##" yields one element, so it is rejected even when that one
                // segment would be valid.
                if (allCaps.size < 2) return false

                for (cap in allCaps) {
                    // Empty segments, such as the trailing part of "a##", are skipped.
                    if (cap.isEmpty()) continue

                    try {
                        val capSplits = cap.split(":")

                        // Segments with fewer than seven colon fields are passed over without
                        // logging.
                        if (capSplits.size >= 7) {

                            // Field 0 restricts the segment to certain placements: "2_7" applies
                            // to placement 7 but not to placement 3. When AdUtils.isValidString
                            // rejects field 0, the segment applies to every placement.
                            if (AdUtils.isValidString(capSplits[0])) {
                                if (!capSplits[0].split("_").contains(whichPlacementId.toString())) continue
                            }

                            // Fields 1 to 5 are integers and field 6 is a double. A bad number
                            // throws after the earlier fields are already set, so those fields
                            // keep their new values and the loop moves on to the next segment.
                            this.waterfallStartTimeGap = capSplits[1].toInt()
                            this.nextLineRequestGap = capSplits[2].toInt()
                            this.maxLiveRequest = capSplits[3].toInt()
                            this.loadedAdNotShownCount = capSplits[4].toInt()
                            this.loadedAdFlushTime = capSplits[5].toInt()
                            this.trackingSamplingRate = capSplits[6].toDouble()

                            // Optional field 7 holds floor and ceiling together, for example
                            // "0.8_1.2"; any other part count leaves both multipliers unchanged.
                            if (capSplits.size > 7) {
                                val offsetSplits = capSplits[7].split("_")
                                if (offsetSplits.size == 2) {
                                    this.floorMultiplier = offsetSplits[0].toDouble()
                                    this.ceilMultiplier = offsetSplits[1].toDouble()
                                }
                            }

                            if (capSplits.size > 8) {
                                // Only the exact string "1" turns restartOnClose on; any other
                                // value turns it off.
                                this.restartOnClose = capSplits[8] == "1"
                            }

                            if (capSplits.size > 9) {
                                this.loadSuccessSentIncrementValue = capSplits[9].toInt()
                            }

                            // A gap of 0 or below is raised to 1 before the values are logged and
                            // returned.
                            if (nextLineRequestGap <= 0) nextLineRequestGap = 1

                            Logger2.d(
                                "Debug:",
                                "mediation log: max: customAdapter: external flow " +
                                        "loadRuntimes: waterfallStartTimeGap: " + waterfallStartTimeGap
                            )

                            Logger2.d(
                                "Debug:",
                                "mediation log: max: customAdapter: external flow " +
                                        "loadRuntimes: nextLineRequestGap: " + nextLineRequestGap
                            )

                            Logger2.d(
                                "Debug:",
                                "mediation log: max: customAdapter: external flow " +
                                        "loadRuntimes: maxLiveRequest: " + maxLiveRequest
                            )

                            Logger2.d(
                                "Debug:",
                                "mediation log: max: customAdapter: external flow " +
                                        "loadRuntimes: loadedAdNotShownCount: " + loadedAdNotShownCount
                            )

                            Logger2.d(
                                "Debug:",
                                "mediation log: max: customAdapter: external flow " +
                                        "loadRuntimes: loadedAdFlushTime: " + loadedAdFlushTime
                            )

                            Logger2.d(
                                "Debug:",
                                "mediation log: max: customAdapter: external flow " +
                                        "loadRuntimes: trackingSamplingRate: " + trackingSamplingRate
                            )

                            Logger2.d(
                                "Debug:",
                                "mediation log: max: customAdapter: external flow " +
                                        "loadRuntimes: floorMultiplier: " + floorMultiplier
                            )

                            Logger2.d(
                                "Debug:",
                                "mediation log: max: customAdapter: external flow " +
                                        "loadRuntimes: ceilMultiplier: " + ceilMultiplier
                            )

                            Logger2.d(
                                "Debug:",
                                "mediation log: max: customAdapter: external flow " +
                                        "loadRuntimes: restartOnClose: " + restartOnClose
                            )

                            Logger2.d(
                                "Debug:",
                                "mediation log: max: customAdapter: external flow " +
                                        "loadRuntimes: loadSuccessSentIncrementValue: " + loadSuccessSentIncrementValue
                            )

                            // The first applied segment ends the loop, so later segments are
                            // ignored even if they also match.
                            return true
                        }

                    } catch (cuz: Exception) {
                        // Per-segment errors are logged with the whole input string, and the
                        // remaining segments are still tried.
                        AdmonMediation.getInstance().getAdmonConfig().logException(
                            Exception(
                                "mediation log: max: customAdapter: error in parsing " +
                                        "runtimes for runtimes: $inputRuntime " +
                                        "in external flow: $cuz"
                            )
                        )
                    }
                }
            }
        } catch (ex: Exception) {
            // Catches anything thrown outside the per-segment handling, so the method returns
            // false instead of propagating the exception.
            AdmonMediation.getInstance().getAdmonConfig().logException(
                Exception("mediation log: max: customAdapter: error in parsing runtimes for external flow: $ex")
            )
        }

        return false
    }

    /**
     * Joins every parameter with "@"; CustomAdapterRuntimeConfig passes this string to the health
     * check.
     */
    override fun toString(): String {
        return "waterfallStartTimeGap=" + this.waterfallStartTimeGap + "@" +
               "nextLineRequestGap=" + this.nextLineRequestGap + "@" +
               "maxLiveRequest=" + this.maxLiveRequest + "@" +
               "loadedAdNotShownCount=" + this.loadedAdNotShownCount + "@" +
               "loadedAdFlushTime=" + this.loadedAdFlushTime + "@" +
               "trackingSamplingRate=" + this.trackingSamplingRate + "@" +
               "floorMultiplier=" + this.floorMultiplier + "@" +
               "ceilMultiplier=" + this.ceilMultiplier + "@" +
               "restartOnClose=" + this.restartOnClose + "@" +
               "loadSuccessSentIncrementValue=" + this.loadSuccessSentIncrementValue
    }
}
