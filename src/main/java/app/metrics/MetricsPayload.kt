package app.metrics

import org.json.JSONArray
import org.json.JSONObject
import provider.ApsMetricsProvider
import java.util.UUID

/**
 * Model to hold the metrics event info, and assembles the metrics json and adds the device info also
 */

internal open class MetricsPayload(
    private val metrics: ApsMetricsEvent
) {
    /**
     * Output shape: {"v":1,"aps":{"t":...,"id":...,"di":...,"s":...,"m":[event]}}. "di" and "s"
     * appear only when requested, and every call gets a fresh id and time.
     */
    fun toJsonObject(): JSONObject = JSONObject().apply {
        put("v", 1)
        JSONObject().apply {
            put("t", System.currentTimeMillis())
            put("id", UUID.randomUUID().toString())
            if (metrics.isToSendDeviceInfo()) {
                val provider = ApsMetricsProvider
                put("di", provider.getApsMetricsDeviceInfo().toJsonObject())
                put("s", provider.getApsMetricsSdkInfo().toJsonObject())
            }
            put("m", JSONArray().apply {
                put(metrics.toJsonObject())
            })
        }.let {
            put("aps", it)
        }
    }
}
