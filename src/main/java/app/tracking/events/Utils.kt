package app.tracking.events

import kotlinx.coroutines.delay
import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial

object Utils {
    /**
     * Counts the skip time down, one second at a time while the interstitial screen is in front,
     * then lets the page offer skip (the page's enableSkip()).
     */
    suspend fun StartVideoCountdown(interstitial: ShowInterstitial, skipTime: Number) {
        var remaining = skipTime.toInt()
        while (remaining > 0) {
            delay(1000L)
            if (interstitial.isFinishing) return
            if (!interstitial.leaving) remaining--
        }
        interstitial.webView?.evaluateJavascript("enableSkip();", null)
    }
}
