package app.offer

import android.content.Context
import android.webkit.WebView
import com.iab.omid.library.crackletech.Omid
import com.iab.omid.library.crackletech.adsession.AdSession
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.CreativeType
import com.iab.omid.library.crackletech.adsession.ImpressionType
import com.iab.omid.library.crackletech.adsession.Owner
import com.iab.omid.library.crackletech.adsession.Partner
import org.json.JSONObject

/**
 * The Open Measurement session of an offer page, as the page's script asks for it: omidData names
 * the partner ({"partnerName", "partnerVersion"}) and, optionally, the content url and reference data.
 * Throws JSONException for other text.
 */
class OmAdSession(private val context: Context, omidData: String) {
    private val data = JSONObject(omidData)
    var adSession: AdSession? = null

    fun start(webView: WebView) {
        Omid.activate(context.applicationContext)
        val partner = Partner.createPartner(data.getString("partnerName"), data.getString("partnerVersion"))
        val session = AdSession.createAdSession(
            AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.HTML_DISPLAY, ImpressionType.BEGIN_TO_RENDER, Owner.JAVASCRIPT, Owner.NONE, false
            ),
            AdSessionContext.createHtmlAdSessionContext(
                partner, webView, data.optString("contentUrl", null), data.optString("customReferenceData", null)
            )
        )
        session.registerAdView(webView)
        session.start()
        adSession = session
    }
}
