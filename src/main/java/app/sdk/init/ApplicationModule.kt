package app.sdk.init

import app.ad.view.AdEventSink
import app.events.EventPublisher
import app.events.PresentationListener
import app.offer.AdViewModel
import app.offer.RequiredInfoViewModel
import app.offer.model.OfferData
import app.offer.model.RequiredInfo
import app.offer.model.UiComponents
import org.json.JSONObject

/**
 * Builds the view models of the SDK's screens; config is the SDK's configuration from the core script.
 */
class ApplicationModule(val config: JSONObject = JSONObject()) {
    internal fun createAdViewModel(
        applicationModule: ApplicationModule,
        offer: OfferData,
        presentationListener: PresentationListener,
        eventPublisher: EventPublisher,
        eventSink: AdEventSink
    ): AdViewModel = AdViewModel(offer, presentationListener, eventPublisher, eventSink)

    fun createRequiredInfoViewModel(
        presentationListener: PresentationListener,
        config: JSONObject,
        uiComponents: UiComponents,
        requiredInfo: List<RequiredInfo>
    ): RequiredInfoViewModel = RequiredInfoViewModel(presentationListener, config, uiComponents, requiredInfo)
}
