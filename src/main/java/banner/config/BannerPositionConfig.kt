/*
 * Holds two banner tuning values, with defaults 0.2 and 25.0, that runtime strings can override.
 * loadRuntimeVar1 reads a single number into trackingFraction; loadRuntimeVar2 reads
 * "fraction:padding" into both fields. toString writes the same colon format that loadRuntimeVar2
 * reads.
 */
package banner.config

import app.net2.AdUtils
import app.net2.Logger2

class BannerPositionConfig {
    var trackingFraction = 0.2
    var flexiBottomPadding = 25.0

    fun loadRuntimeVar1(runtimeData:String):Boolean{
        Logger2.d("Feature:","BannerPosition: loadRuntimeVar1: runtimeData - $runtimeData")
        if (AdUtils.instance.isValidString(runtimeData)){
            try {
                // For example "0.35" sets trackingFraction to 0.35, while "abc" returns false and
                // keeps the old value.
                val values = runtimeData.toDoubleOrNull()
                if (values != null) {
                    trackingFraction = values
                } else {
                    return false
                }
                Logger2.d("Feature:","BannerPosition: Var1: trackingFraction $trackingFraction")
                return true
            } catch (e:Exception){
                Logger2.e("Feature:","BannerPosition: Var1: error while reading runtime values ", e)
                return false
            }
        }

        return false
    }

    fun loadRuntimeVar2(runtimeData:String):Boolean{
        if (!AdUtils.instance.isValidString(runtimeData)){
            return false
        }
        Logger2.d("Feature:","BannerPosition: loadRuntimeVar2: runtimeData - $runtimeData")
        try {
            // For example "0.3:40" gives 0.3 and 40.0, and any parts after the second are ignored;
            // "0.3" alone fails the size check.
            val values = runtimeData.split(":")
            if (values.size < 2){
                Logger2.e("Feature:","BannerPosition: Var2: invalid runtime format")
                return false
            }
            val fraction = values[0].toDoubleOrNull() ?: return false
            val padding = values[1].toDoubleOrNull() ?: return false
            // Both numbers are parsed before either field is set, so a bad padding leaves
            // trackingFraction unchanged too; no range check is done.
            trackingFraction = fraction
            flexiBottomPadding = padding
            Logger2.d("Feature:","BannerPosition: Var2: trackingFraction $trackingFraction, flexiBottomPadding $flexiBottomPadding")
            return true
        } catch (e:Exception) {
            Logger2.e("Feature:","BannerPosition: Var2: error while reading runtime values ", e)
        }
        return false
    }
    override fun toString():String{
        return "$trackingFraction:$flexiBottomPadding"
    }
}
