package app.offer

import app.ad.view.AdEventSink
import app.ad.view.FullScreenConnector
import app.events.EventPublisher
import app.events.PresentationListener
import app.imagecache.PermissionResult
import app.offer.model.OfferData
import app.offer.model.RequiredInfo
import app.offer.model.UiComponents
import org.json.JSONObject

/**
 * The view model of the ad on screen: what the offer screen shows (offer) and whom it tells. The
 * screen's calls become the view model's events (eventSink) and values (eventPublisher).
 */
class AdViewModel internal constructor(
    val offer: OfferData,
    val presentationListener: PresentationListener,
    val eventPublisher: EventPublisher,
    internal val eventSink: AdEventSink
) : FullScreenConnector {
    override fun onResume() = eventPublisher.publish("onResume", null)

    override fun onPause() = eventPublisher.publish("onPause", null)

    override fun setDimensions(width: Int, height: Int) = eventSink.notifyContainerSizeChange(width, height)

    override fun setState(state: Boolean) = eventSink.notifyContainerVisibility(state)

    override fun addNativeObject(nativeObject: Any) = eventSink.sendNativeObject(nativeObject)

    override fun onCloseClicked() = eventSink.notifyDidTapClose()

    override fun getPlacementName(): String = eventPublisher.getIdentifier()

    override fun onProgressChanged(progress: Int) = eventPublisher.publish("onProgressChanged", mapOf("progress" to progress))

    override fun permissionResponse(permissionResults: ArrayList<*>, permissionId: Int) =
        eventSink.sendPermissionResponse(ArrayList(permissionResults.filterIsInstance<PermissionResult>()), permissionId)

    override fun openUrl(url: String) = eventSink.notifyWindowOpenAttempt(url)

    override fun isLoaded(): Boolean = eventPublisher.getValue("loaded") as? Boolean == true

    override fun destroy() = eventSink.destroy()

    override fun getAdIdentifier(): String = eventPublisher.getValue("adIdentifier") as? String ?: ""

    override fun onNextClicked() = eventSink.notifyDidTapNext()

    override fun imageCaptured(image: String?) = eventSink.imageCaptured(image)

    override fun onFinishClicked() = eventSink.notifyDidTapFinish()

    override fun onPageLoaded() = eventPublisher.publish("onPageLoaded", null)

    override fun onBackClicked() = eventSink.notifyBackButtonPressed()

    override fun onRewarded() = eventPublisher.publish("onRewarded", null)

    override fun onTimeout() = eventPublisher.publish("onTimeout", null)

    override fun onNavigationStarted() = eventPublisher.publish("onNavigationStarted", null)

    override fun isClosable(): Boolean = eventSink.isClosable()

    override fun onUserInteraction() = eventPublisher.publish("onUserInteraction", null)

    override fun isCompleted(): Boolean = eventSink.isAdCompleted()

    override fun onAdCompleted() = eventPublisher.publish("onAdCompleted", null)

    override fun isPayoutComplete(): Boolean = eventSink.isPayoutComplete()

    override fun onAdClosed() = eventSink.notifyClose()

    override fun thankYouUrl(): String? = eventSink.getThankYouUrl()

    override fun release() = eventSink.notifyRestoreState()

    override fun setPageIndex(index: Int) = eventSink.notifyNavBarButtonTapped(index)

    override fun getOfferId(): String = eventPublisher.getValue("offerId") as? String ?: ""

    override fun isActive(): Boolean = eventPublisher.getValue("active") as? Boolean == true

    override fun onExitPressed() = eventSink.notifyCancelDialogExit()

    override fun onCancelOffer() = eventSink.notifyNativeClosePressed()

    override fun onErrorDialogOk() = eventSink.notifyErrorDialogOk()

    override fun onWebTrafficMinTimeComplete() = eventSink.notifyWebTrafficMinTimeComplete()
}

/** What the required-information screen asks for, and how it looks. */
class RequiredInfoViewModel(
    val presentationListener: PresentationListener,
    val config: JSONObject,
    val uiComponents: UiComponents,
    val requiredInfo: List<RequiredInfo>
)
