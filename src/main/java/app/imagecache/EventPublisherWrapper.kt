/*
 * Answers navigation questions by publishing named events with a small argument map through the
 * delegated publisher, then parsing the returned string into a NavigationResult with ResultParser.
 * Publishing and the coroutine scope are passed straight through to the constructor arguments.
 */
package app.imagecache

import app.events.EventPublisher
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope

class EventPublisherWrapper(
    private val publisher: EventPublisher,
    private val scope: CoroutineScope,
) : EventPublisher by publisher, NavigationListener, CoroutineScope by scope {
    override fun shouldRedirect(url: String, mimeType: String): NavigationResult {
        val map: Map<String, Any?> = mapOf("url" to url, "mimeType" to mimeType)

        // The cast throws if the publisher returns null or a non-string, so a reply is required
        // here, unlike in onWindowOpenAttempt.
        val result = publishEvent("shouldRedirectURL", map) as String
        return ResultParser.parse(result).also {
            HyprMXLog.d("shouldRedirectURL returned with ${it.type}")
        }
    }

    override fun onUrlNavigationAttempt(isMainFrame: Boolean, url: String): NavigationResult {
        val map: Map<String, Any?> = mapOf("url" to url, "isMainFrame" to isMainFrame)
        val result = publishEvent("urlNavigationAttempt", map) as String
        return ResultParser.parse(result).also {
            HyprMXLog.d("urlNavigationAttempt returned with ${it.type}")
        }
    }

    override fun onWindowOpenAttempt(url: String): String? {
        val map: Map<String, Any?> = mapOf("url" to url)
        return publishEvent("windowOpenAttempt", map) as String?
    }
}
