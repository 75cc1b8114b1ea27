package app.offer

import org.json.JSONException
import org.json.JSONObject

/** Open the url outside the offer. */
class OpenOfferURLAction(val url: String)

/** Leave the offer. */
object DismissAction

/** What an offer url asks for, as JSON: {"action": "open", "url": ...} or {"action": "dismiss"}; null for anything else. */
fun getUserActionJSON(url: String): Any? = try {
    val json = JSONObject(url)
    when (json.optString("action")) {
        "open" -> OpenOfferURLAction(json.getString("url"))
        "dismiss" -> DismissAction
        else -> null
    }
} catch (e: JSONException) {
    null
}

/** Told when no app can open a url. */
interface BrowserListener {
    fun onUnableToHandleBrowserRequest(message: String)
}
