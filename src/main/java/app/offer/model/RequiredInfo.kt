package app.offer.model

import app.imagecache.ImageResult
import app.imagecache.ImageSuccess
import app.imagecache.ResultFailure
import org.json.JSONException
import org.json.JSONObject

/** One field of the required-information form: its type, its title, and the whole entry. */
class RequiredInfo(val type: String, val title: String, val json: JSONObject)

object RequiredInfoParser {
    /** An entry without "type" or "title" fails with code 2. */
    fun parse(requiredInfoJson: String): ImageResult<RequiredInfo> = try {
        val json = JSONObject(requiredInfoJson)
        ImageSuccess(RequiredInfo(json.getString("type"), json.getString("title"), json))
    } catch (e: JSONException) {
        ResultFailure("Invalid required information: ${e.message}", 2, e)
    }
}

/** The look of the SDK's own screens (colours, texts), as the core script sends it. */
class UiComponents(val json: JSONObject)

object UiComponentParser {
    /** Empty or unreadable text gives no components. */
    fun parse(uiComponentsString: String): UiComponents = try {
        UiComponents(if (uiComponentsString.isBlank()) JSONObject() else JSONObject(uiComponentsString))
    } catch (e: JSONException) {
        UiComponents(JSONObject())
    }
}
