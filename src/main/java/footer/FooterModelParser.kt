package footer

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object FooterModelParser {
    /**
     * Throws when "images" is not an array or an image object lacks "portrait_url".
     */
    @Throws(JSONException::class)
    @JvmStatic
    fun parse(json: JSONObject?): TraceDetails {

        // Fall back on sane defaults.
        if (json == null) return TraceDetails.DEFAULT

        val primaryImage = if (json.has("images")) {
            val imagesArray: JSONArray = json.getJSONArray("images")

            // A missing or non-object first entry, or one without "image", yields null instead of
            // failing.
            imagesArray.optJSONObject(0)?.optJSONObject("image")?.let {

                // Missing sizes default to 15; a missing link becomes an empty string.
                PortraitImage(
                    portraitUrl = it.getString("portrait_url"),
                    height = it.optInt("height", 15),
                    width = it.optInt("width", 15),
                    link = it.optString("link")
                )
            }
        } else {
            null
        }

        val secondaryImage = if (json.has("images")) {
            val imagesArray: JSONArray = json.getJSONArray("images")

            imagesArray.optJSONObject(1)?.optJSONObject("image")?.let {

                PortraitImage(
                    portraitUrl = it.getString("portrait_url"),
                    height = it.optInt("height", 15),
                    width = it.optInt("width", 15),
                    link = it.optString("link")
                )
            }
        } else {
            null
        }

        // optString gives an empty string, not null, for absent keys; minHeight defaults to 51.
        // TraceDetails is Java, so the arguments go by position: colour, text, min height, icons, enabled.
        return TraceDetails(
            json.optString("background_color"),
            json.optString("text"),
            json.optInt("min_height", 51),
            primaryImage,
            secondaryImage,
            false
        )
    }
}
