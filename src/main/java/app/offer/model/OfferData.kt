package app.offer.model

import app.ui.WebTrafficHeader
import footer.TraceDetails

/** The orientations an offer allows. */
enum class Orientation {
    PORTRAIT,
    LANDSCAPE,
    ANY
}

/** An offer as the core script describes it: its type ("web_traffic", "mraid", ...), orientation and user agent. */
open class OfferData(val type: String, val orientation: Orientation, val userAgent: String?)

/** A web-traffic offer: pages of an advertiser's site under a header, with a footer. */
class WebTrafficOffer(val offer: OfferData, val header: WebTrafficHeader, val footer: TraceDetails) :
    OfferData(offer.type, offer.orientation, offer.userAgent)

/** An MRAID offer. */
class MraidOffer(val offer: OfferData) : OfferData(offer.type, offer.orientation, offer.userAgent)
