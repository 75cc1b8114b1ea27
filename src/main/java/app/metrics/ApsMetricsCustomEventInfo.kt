package app.metrics

import org.json.JSONObject

/**
 * model of the custom event sent by partners
 *
 * @property name field holding partner custom event name
 * @property value field holding partner custom event value
 * @property extraAttrs field holding partner custom event ext data which partner sends
 */
internal data class ApsMetricsCustomEventInfo(
    val name: String,
    val value: String? = null,
    val extraAttrs: JSONObject? = null
) {
    /**
     * "t" is the time this is serialized, not when the event was created. Keys for null value or
     * extraAttrs are left out.
     */
    fun toJsonObject(): JSONObject = JSONObject().apply {
        put("n", name)
        put("t", System.currentTimeMillis())
        value?.let { put("vl", it) }
        extraAttrs?.let { put("ext", it) }
    }
}
