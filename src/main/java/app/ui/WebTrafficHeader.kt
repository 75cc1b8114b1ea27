package app.ui

import org.json.JSONObject

/**
 * The header of a web-traffic offer: its name, the format its countdown is shown in (one %s for the
 * time), and the rest of the script's settings for it.
 */
class WebTrafficHeader(val name: String?, val json: JSONObject) {
    val format: String = json.optString("format", "%s")
}

object WebTrafficHeaderParser {
    /** A missing header gives an empty one. */
    fun parse(json: JSONObject?): WebTrafficHeader {
        val header = json ?: JSONObject()
        return WebTrafficHeader(if (header.isNull("name")) null else header.getString("name"), header)
    }
}
