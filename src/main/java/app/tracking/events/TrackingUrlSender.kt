/*
 * Sends tracking pings in the background. Each URL has its placeholders filled and is then pinged
 * in its own IO coroutine that no caller waits on, and any error while scheduling is swallowed.
 */
package app.tracking.events

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.vast.Impression

object TrackingUrlSender {
    fun fireUrls(urls: List<String>) {
        try {
            urls.forEach { url ->
                val formattedUrl =
                    url.replace("\$TS", System.currentTimeMillis().toString())
                CoroutineScope(Dispatchers.IO).launch {
                    PingUrlTask(formattedUrl)()
                }
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * This overload is called instead of the List one when the argument's static type is
     * ArrayList, and it pings through PingUrlJob rather than PingUrlTask.
     */
    fun fireUrls(urls: ArrayList<String>) {
        try {
            urls.forEach { url ->
                val formattedUrl =
                    url.replace("\$TS", System.currentTimeMillis().toString())
                CoroutineScope(Dispatchers.IO).launch {
                    PingUrlJob(formattedUrl)()
                }
            }
        } catch (_: Throwable) {
        }
    }

    fun fireUrlsWithErrorCode(rawUrls: List<String>, errorCode: Int) {
        try {
            // For example, errorCode 900 turns "e=[ERRORCODE]" into "e=900"; the result then goes
            // through the List overload.
            val formattedUrls = rawUrls.map {
                it.replace("[ERRORCODE]", errorCode.toString())
            }.toList()
            fireUrls(formattedUrls)
        } catch (_: Throwable) {
        }
    }

    fun fireImpressions(impressions: List<Impression>) {
        try {
            impressions.forEach { impression ->
                val url =
                    impression.url.replace("\$TS", System.currentTimeMillis().toString())
                CoroutineScope(Dispatchers.IO).launch {
                    PingUrlAction(url)()
                }
            }
        } catch (_: Throwable) {
        }
    }
}
