package audio3

import app.net2.Logger2

/**
 * The audio ads' surfacing rules. The input is colon-separated with at least 13 fields, lists
 * joined by underscores. Example: "1_1:1_1_1:60_30_30:10:2:1:3:1:2:1:0_1:0:0" is payerFlag,
 * lastAdsSwitch, timeLastAds, timeFromPuzzleStart, maxAudioAdsLimit, audioPuzzleGap,
 * audioCountdownTime, audioAdsUIVariant, fallbackSwitch, gridCellOverlapSwitch, screenSwitch,
 * soundSwitch and detailedTrackingSwitch.
 */
class AudioSurfacingRuntime {
    var payerFlag = listOf(1, 1)
    // Audio, interstitial and rewarded cooldowns: whether each counts, and its length in seconds
    var lastAdsSwitch = listOf(0, 0, 0)
    var timeLastAds = listOf(0, 0, 0)
    var timeFromPuzzleStart = 0
    var maxAudioAdsLimit = 1
    var audioPuzzleGap = 0
    var audioCountdownTime = 0
    var audioAdsUIVariant = -1
    var fallbackSwitch = -1
    var gridCellOverlapSwitch = 0
    // Full screens, then popups
    var screenSwitch = listOf<Int>()
    var soundSwitch = 0
    var detailedTrackingSwitch = 0

    fun loadRuntime(runtimeData: String): Boolean {
        try {
            val runtimeArray = runtimeData.split(":")
            if (runtimeArray.size < 13) {
                return false
            }
            payerFlag = runtimeArray[0].split("_").map { it.toInt() }
            lastAdsSwitch = runtimeArray[1].split("_").map { it.toInt() }
            timeLastAds = runtimeArray[2].split("_").map { it.toInt() }
            // Both cooldown lists are read by index 0 to 2.
            if (lastAdsSwitch.size < 3 || timeLastAds.size < 3) {
                return false
            }
            timeFromPuzzleStart = runtimeArray[3].toInt()
            maxAudioAdsLimit = runtimeArray[4].toInt()
            audioPuzzleGap = runtimeArray[5].toInt()
            audioCountdownTime = runtimeArray[6].toInt()
            audioAdsUIVariant = runtimeArray[7].toInt()
            fallbackSwitch = runtimeArray[8].toInt()
            gridCellOverlapSwitch = runtimeArray[9].toInt()
            screenSwitch = runtimeArray[10].split("_").filter { it.isNotEmpty() }.map { it.toInt() }
            soundSwitch = runtimeArray[11].toInt()
            detailedTrackingSwitch = runtimeArray[12].toInt()
            Logger2.d("Audio: Feature:", "AudioSurfacing: Runtime: " + toString())
            return true
        } catch (e: Exception) {
            Logger2.e("Audio:", "AudioSurfacing: Could not parse runtime of Audio Surfacing", e)
        }
        return false
    }

    override fun toString(): String {
        return payerFlag.joinToString("_") + ":" + lastAdsSwitch.joinToString("_") + ":" +
            timeLastAds.joinToString("_") + ":" + timeFromPuzzleStart + ":" + maxAudioAdsLimit + ":" +
            audioPuzzleGap + ":" + audioCountdownTime + ":" + audioAdsUIVariant + ":" + fallbackSwitch + ":" +
            gridCellOverlapSwitch + ":" + screenSwitch.joinToString("_") + ":" + soundSwitch + ":" +
            detailedTrackingSwitch
    }
}
