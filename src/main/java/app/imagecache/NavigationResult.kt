package app.imagecache

import org.json.JSONObject

/**
 * The script's answer to a navigation in a web view: NAVIGATION_ALLOWED, NAVIGATION_BLOCKED, or
 * NAVIGATION_REDIRECTED with the url to load instead.
 */
open class NavigationResult(val type: String)

/** Asks the script what a web view does with a navigation or a window it wants to open. */
interface NavigationListener {
    fun shouldRedirect(url: String, mimeType: String): NavigationResult

    fun onUrlNavigationAttempt(isMainFrame: Boolean, url: String): NavigationResult

    /** The url to open in place of the new window, or null to open nothing. */
    fun onWindowOpenAttempt(url: String): String?
}

/** Reads the script's answer, a JSON object {"type": ..., "url": ...}. */
object ResultParser {
    const val NAVIGATION_ALLOWED = "NAVIGATION_ALLOWED"
    const val NAVIGATION_BLOCKED = "NAVIGATION_BLOCKED"
    const val NAVIGATION_REDIRECTED = "NAVIGATION_REDIRECTED"

    /** Throws JSONException when the answer is not such an object. */
    fun parse(result: String): NavigationResult {
        val json = JSONObject(result)
        val type = json.getString("type")
        return if (type == NAVIGATION_REDIRECTED) NavigationRedirected(json.getString("url")) else NavigationResult(type)
    }
}
