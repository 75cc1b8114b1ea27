package app.mraid

import com.iab.omid.library.crackletech.adsession.AdEvents
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.CreativeType
import com.iab.omid.library.crackletech.adsession.ImpressionType
import com.iab.omid.library.crackletech.adsession.Owner
import com.iab.omid.library.crackletech.adsession.Partner
import kotlinx.coroutines.CoroutineScope

/**
 * Runs on the main thread when the banner page has finished: opens the banner's OMID session on
 * its web view (once per view), starts it and reports the ad loaded and, the page having begun to
 * render, its impression. Failures, such as OMID not
 * being active yet, leave the banner without measurement.
 */
class PageFinishedCoroutine(private val mraidView: MraidView) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            if (mraidView.adSession != null) return
            val partner = Partner.createPartner("crackletech", "1.5.2")
            mraidView.partner = partner
            mraidView.sessionContext =
                AdSessionContext.createHtmlAdSessionContext(partner, mraidView.webView, null, "")
            mraidView.sessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.HTML_DISPLAY, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NONE, false
            )
            val session = AdSession.createAdSession(mraidView.sessionConfiguration, mraidView.sessionContext)
            session.registerAdView(mraidView.webView)
            mraidView.adEvents = AdEvents.createAdEvents(session)
            session.start()
            mraidView.adSession = session
            mraidView.adEvents?.loaded()
            mraidView.adEvents?.impressionOccurred()
        } catch (_: Throwable) {
        }
    }
}
