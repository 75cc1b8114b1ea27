/*
 * Holds the audio feature's tunable values with built-in defaults and overwrites them by parsing
 * one colon-separated settings string. toString renders the current values for health reporting.
 */
package audio.mediation

import app.net2.Logger2

class AudioMediationRuntime {
    var retryOnLoadFailSwitch = 0
    var mediationLogicSwitch = 0
    // Runtime for audio Feature
    var sdkInitSwitch = listOf(1, 1, 1)
    var soundCheckLimit = 10
    var impressionCountFromOblatec = 20
    var oblatecCPMMultiplier = 1.1
    var destroyCount = 3
    var evtaVioRetrySwitch= 1
    var minCPMEvtaVio = 4.5

    fun loadRuntime(runtimeData : String) : Boolean {
        try {
            // Expects nine fields, for example "1_0_1:10:20:1.1:3:0:1:4.5:0", and ignores any
            // fields past the ninth.
            val runtimeArray = runtimeData.split(":")
            if(runtimeArray.size < 9) {
                return false
            }
            var tempSdkSwitch = runtimeArray[0].split("_")
            // The first field is split on "_" into integers, so "1_0_1" becomes [1, 0, 1]; any
            // length is stored here.
            val sdkSwitch = MutableList(tempSdkSwitch.size) { tempSdkSwitch[it].toInt() }
            // A bad token in the first field throws before this line, which keeps the old list,
            // but later fields are assigned one at a time, so a failure further on leaves the
            // earlier fields changed.
            sdkInitSwitch = sdkSwitch
            soundCheckLimit = runtimeArray[1].toInt()
            impressionCountFromOblatec = runtimeArray[2].toInt()
            oblatecCPMMultiplier = runtimeArray[3].toDouble()
            destroyCount = runtimeArray[4].toInt()
            retryOnLoadFailSwitch = runtimeArray[5].toInt()
            evtaVioRetrySwitch = runtimeArray[6].toInt()
            minCPMEvtaVio = runtimeArray[7].toDouble()
            mediationLogicSwitch = runtimeArray[8].toInt()

            Logger2.d("Audio: Feature:", "AudioMediatedLayer: Runtime: sdkInitSwitch " + sdkInitSwitch)
            Logger2.d("Audio: Feature:", "AudioMediatedLayer: Runtime: soundCheckLimit " + soundCheckLimit)
            Logger2.d("Audio: Feature:", "AudioMediatedLayer: Runtime: impressionCountFromOblatec " + impressionCountFromOblatec)
            Logger2.d("Audio: Feature:", "AudioMediatedLayer: Runtime: oblatecCPMMultiplier " + oblatecCPMMultiplier)
            Logger2.d("Audio: Feature:", "AudioMediatedLayer: Runtime: destroyCount " + destroyCount)
            Logger2.d("Audio: Feature:", "AudioMediatedLayer: Runtime: retryOnLoadFailSwitch " + retryOnLoadFailSwitch)
            Logger2.d("Audio: Feature:", "AudioMediatedLayer: Runtime: evtaVioRetrySwitch " + evtaVioRetrySwitch)
            Logger2.d("Audio: Feature:", "AudioMediatedLayer: Runtime: minCPMEvtaVio " + minCPMEvtaVio)
            Logger2.d("Audio: Feature:", "AudioMediatedLayer: Runtime: mediationLogicSwitch " + mediationLogicSwitch)

            return true
        }
        catch (e: Exception) {
            // Non-numeric fields throw NumberFormatException and end here.
            Logger2.e("Audio:","AudioMediatedLayer: Could not parse runtime of Audio Mediated Layer Runtime",
                e)
        }
        return false
    }

    /**
     * List.toString renders the defaults as "[1, 1, 1]:10:20:1.1:3:0:1:4.5:0", which differs from
     * the underscore form loadRuntime parses.
     */
    override fun toString(): String {
        return sdkInitSwitch.toString() + ":" +
        soundCheckLimit + ":" +
        impressionCountFromOblatec + ":" +
        oblatecCPMMultiplier + ":" +
        destroyCount + ":" +
        retryOnLoadFailSwitch + ":" +
        evtaVioRetrySwitch + ":" +
        minCPMEvtaVio + ":" +
        mediationLogicSwitch
    }
}
