package app.offer

import app.ad.view.AdEventSink
import app.events.EventPublisher
import app.events.PresentationListener
import app.offer.model.OfferData
import app.offer.model.RequiredInfo
import app.offer.model.UiComponents
import org.json.JSONObject

/** What the offer screen shows and whom it tells: the offer, the presentation listener, and the view model's events. */
class AdViewModel internal constructor(
    val offer: OfferData,
    val presentationListener: PresentationListener,
    val eventPublisher: EventPublisher,
    internal val eventSink: AdEventSink
)

/** What the required-information screen asks for, and how it looks. */
class RequiredInfoViewModel(
    val presentationListener: PresentationListener,
    val config: JSONObject,
    val uiComponents: UiComponents,
    val requiredInfo: List<RequiredInfo>
)
