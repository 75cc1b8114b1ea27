// Stand-in for the Amazon Publisher Services SDK's metrics provider (not served): device and SDK info for a metrics payload.
package provider

import android.os.Build
import org.json.JSONObject

object ApsMetricsProvider {
    class DeviceInfo(val model: String, val osVersion: String) {
        fun toJsonObject(): JSONObject = JSONObject().put("dm", model).put("os", "Android").put("ov", osVersion)
    }

    class SdkInfo(val version: String) {
        fun toJsonObject(): JSONObject = JSONObject().put("v", version)
    }

    fun getApsMetricsDeviceInfo(): DeviceInfo = DeviceInfo(Build.MODEL ?: "", Build.VERSION.RELEASE ?: "")

    fun getApsMetricsSdkInfo(): SdkInfo = SdkInfo("stand-in")
}
