package app.offer

import app.ad.BaseAd
import app.offer.model.Orientation
import app.ui.WebTrafficHeader
import footer.TraceDetails

/**
 * A web-traffic ad: besides what every ad has, the user agent its pages load with, its footer
 * (details) and its header (headerData).
 */
class Ad(
    offerId: String,
    rotation: Orientation,
    creativeId: String?,
    val userAgent: String?,
    val details: TraceDetails,
    val headerData: WebTrafficHeader
) : BaseAd(offerId, rotation, creativeId) {
    val config = Config(details.enabled)

    class Config(val isFooterEnabled: Boolean)
}
