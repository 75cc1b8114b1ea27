/*
 * Reports ad lifecycle events along with the device volume percentage, but only after initialize
 * has found a nonzero experiment variant and set enabled.
 */
package aldavel

import admon.mediation.AdmonMediation
import app.net2.DeviceStats
import app.net2.Logger2

class AldaVel  {
    var enabled = false
        private set
    fun initialize() {
        Logger2.d("Feature:", "AldaVel: initialize")
        val isEnabled = AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_sound_tracking")
        // Variant 0 keeps enabled false, so every later sendTracking call returns without tracking
        // anything.
        if (isEnabled == 0){
            return
        }
        enabled = true
        Logger2.d("Feature:", "AldaVel: feature enabled")
    }
    fun sendTracking(adType: String , lifecycleStatus: String) {
        if (!enabled){
            return
        }
        AdmonMediation.getInstance().mediation.trackAd(
            adType,
            "sound_tracking",
            lifecycleStatus,
            DeviceStats.instance.getDeviceVolumePercentage().toString(),
            "",
            ""
        )
    }

}
