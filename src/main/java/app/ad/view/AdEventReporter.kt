/*
 * Turns ad-view events into named messages on an EventPublisher and reads ad state back from it.
 * Each notify or send method publishes one event name, with either null or a small argument map as
 * its payload. The is and get methods read keyed values through publisher.getValue and cast them.
 * destroy hands teardown over to the publisher.
 */
package app.ad.view

import app.events.EventPublisher
import app.imagecache.PermissionResult
import org.json.JSONObject

/**
 * Holds no state of its own; every member delegates to publisher.
 */
internal class AdEventReporter(private val publisher: EventPublisher) :
    AdEventSink {

    override fun sendPermissionResponse(
        permissionResults: ArrayList<PermissionResult>,
        permissionRequestId: Int
    ) {
        // Each result becomes a JSONObject with permission and granted keys, in list order. For
        // example, two results give a two-element list, and an empty list still publishes with an
        // empty permissions list.
        val jsonResults = permissionResults.map { permissionResult ->
            JSONObject()
                .put("permission", permissionResult.permission)
                .put("granted", permissionResult.granted)
        }

        // permissionId carries the id passed in, unchanged.
        publisher.publish(
            "permissionResponse",
            mapOf("permissions" to jsonResults, "permissionId" to permissionRequestId)
        )
    }

    override fun getWebViewUrl(): String {
        return publisher.webViewUrl
    }

    override fun notifyRestoreState() {
        publisher.publish("restoreState", null)
    }

    override fun notifyContainerVisibility(isVisible: Boolean) {
        publisher.publish("containerVisibleChange", mapOf("visible" to isVisible))
    }

    override fun notifyInternetLoss() {
        publisher.publish("internetLossDetected", null)
    }

    override fun notifyClose() {
        publisher.publish("onClose", null)
    }

    override fun notifyDidTapClose() {
        publisher.publish("didTapClose", null)
    }

    override fun notifyCancelDialogExit() {
        publisher.publish("cancelDialogExitPressed", null)
    }

    override fun notifyErrorDialogOk() {
        publisher.publish("onErrorDialogOKPressed", null)
    }

    override fun imageCaptured(uri: String?) {
        // A null uri is sent as an empty string, so the url key is always present in the payload.
        publisher.publish("imageCaptured", mapOf("url" to (uri ?: "")))
    }

    override fun notifyDidTapFinish() {
        publisher.publish("didTapFinish", null)
    }

    override fun notifyDidTapNext() {
        publisher.publish("didTapNext", null)
    }

    override fun notifyNativeClosePressed() {
        publisher.publish("nativeClosePressed", null)
    }

    override fun notifyWebTrafficMinTimeComplete() {
        publisher.publish("webTrafficPageMinTimeComplete", null)
    }

    override fun clearBrowserRequest() {
        publisher.publish("clearBrowserRequest", null)
    }

    override fun notifyBackButtonPressed() {
        publisher.publish("onBackButtonPressed", null)
    }

    override fun notifyWindowOpenAttempt(url: String) {
        publisher.publish("windowOpenAttempt", mapOf("url" to url))
    }

    override fun notifyContainerSizeChange(width: Int, height: Int) {
        publisher.publish("containerSizeChange", mapOf("width" to width, "height" to height))
    }

    override fun notifyNavBarButtonTapped(buttonPressed: Int) {
        publisher.publish("onNavBarButtonTapped", mapOf("index" to buttonPressed))
    }

    override fun sendNativeObject(nativeObject: Any) {
        publisher.sendNativeObject(nativeObject)
    }

    override fun isClosable(): Boolean {
        // The cast requires a stored Boolean; a missing or other-typed value throws instead of
        // returning false.
        return publisher.getValue("closable") as Boolean
    }

    override fun isPayoutComplete(): Boolean {
        // Unlike isClosable, this safe cast yields false when the value is missing or is not a
        // Boolean.
        return (publisher.getValue("payoutComplete") as? Boolean) == true
    }

    override fun isAdCompleted(): Boolean {
        return publisher.getValue("adCompleted") as Boolean
    }

    override fun getThankYouUrl(): String? {
        // Returns null when no thankYouUrl is stored; a non-String value makes the cast throw.
        return publisher.getValue("thankYouUrl") as String?
    }

    override fun destroy() {
        publisher.destroy()
    }
}
