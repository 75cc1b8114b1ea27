package app.metrics

import org.json.JSONObject

/**
 * Model to hold event metric provided by partner and device info is send every time with this event
 */

internal data class ApsMetricsCustomModel(
    val event: ApsMetricsCustomEventInfo
) : MetricsModel() {

    override val jsonKeyName: String
        get() = "c"

    override fun isToSendDeviceInfo(): Boolean {
        return true
    }

    /**
     * The base class's "t" construction timestamp is never written for custom events; only the
     * event's own fields appear.
     */
    override fun toJsonObject(): JSONObject {
        return event.toJsonObject()
    }
}
