package app.ad.view

import app.imagecache.PermissionResult

/**
 * The ad screen's events for the core script, and the view model's values it reads;
 * AdEventReporter publishes each as a named event.
 */
internal interface AdEventSink {
    fun sendPermissionResponse(permissionResults: ArrayList<PermissionResult>, permissionRequestId: Int)

    fun getWebViewUrl(): String

    fun notifyRestoreState()

    fun notifyContainerVisibility(isVisible: Boolean)

    fun notifyInternetLoss()

    fun notifyClose()

    fun notifyDidTapClose()

    fun notifyCancelDialogExit()

    fun notifyErrorDialogOk()

    fun imageCaptured(uri: String?)

    fun notifyDidTapFinish()

    fun notifyDidTapNext()

    fun notifyNativeClosePressed()

    fun notifyWebTrafficMinTimeComplete()

    fun clearBrowserRequest()

    fun notifyBackButtonPressed()

    fun notifyWindowOpenAttempt(url: String)

    fun notifyContainerSizeChange(width: Int, height: Int)

    fun notifyNavBarButtonTapped(buttonPressed: Int)

    fun sendNativeObject(nativeObject: Any)

    fun isClosable(): Boolean

    fun isPayoutComplete(): Boolean

    fun isAdCompleted(): Boolean

    fun getThankYouUrl(): String?

    fun destroy()
}
