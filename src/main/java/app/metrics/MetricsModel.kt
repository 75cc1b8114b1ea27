package app.metrics

import org.json.JSONObject

/**
 * Abstract model for metrics event, Metrics events must extends this class
 *
 * @property timestamp field holding the epoch time on device
 */

internal abstract class MetricsModel(
    private val timestamp: Long = System.currentTimeMillis()
) {
    open fun isToSendDeviceInfo(): Boolean = false

    abstract val jsonKeyName: String

    open fun toJsonObject(): JSONObject = JSONObject().apply {
        put("t", timestamp)
    }
}
