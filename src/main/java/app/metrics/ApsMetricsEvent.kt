package app.metrics

import org.json.JSONObject

/**
 * Model to hold event information requested by partner
 *
 * @property metricsEvent which is object of MetricsModel which contains the event information in json format
 */

internal data class ApsMetricsEvent(
    val metricsEvent: MetricsModel
) {
    fun isToSendDeviceInfo(): Boolean {
        return metricsEvent.isToSendDeviceInfo()
    }

    /**
     * Wraps the model under its own key, e.g. {"c": {"n": ..., "t": ...}} for a custom event.
     */
    fun toJsonObject(): JSONObject = JSONObject().apply {
        put(metricsEvent.jsonKeyName, metricsEvent.toJsonObject())
    }
}
