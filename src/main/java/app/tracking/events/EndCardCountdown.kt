package app.tracking.events

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import tech.jalvalor.cracklertbsdk.vast.ShowRewarded

/**
 * Counts the skip offset down, one second at a time while the rewarded screen is in front, then
 * lets the page offer skip (the page's enableSkip()).
 */
class EndCardCountdown(private val activity: ShowRewarded, private val skipOffset: Number) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var remaining = skipOffset.toInt()
        while (remaining > 0) {
            delay(1000L)
            if (activity.isFinishing) return
            if (!activity.leaving) remaining--
        }
        activity.webView?.evaluateJavascript("enableSkip();", null)
    }
}
