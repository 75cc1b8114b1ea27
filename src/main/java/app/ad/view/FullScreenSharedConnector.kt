package app.ad.view

/**
 * The ad view model as an offer screen drives it: the screen forwards its lifecycle, sizes, taps
 * and results here, and reads the view model's state.
 */
interface FullScreenSharedConnector {
    fun onResume()

    fun onPause()

    fun setDimensions(width: Int, height: Int)

    fun setState(state: Boolean)

    fun addNativeObject(nativeObject: Any)

    fun onCloseClicked()

    /** The view model's identifier; the preloaded web views are kept under it. */
    fun getPlacementName(): String

    fun onProgressChanged(progress: Int)

    fun permissionResponse(permissionResults: ArrayList<*>, permissionId: Int)

    fun openUrl(url: String)

    fun isLoaded(): Boolean

    fun destroy()

    fun getAdIdentifier(): String

    fun onNextClicked()

    fun imageCaptured(image: String?)

    fun onFinishClicked()

    fun onPageLoaded()

    fun onBackClicked()

    fun onRewarded()

    fun onTimeout()

    fun onNavigationStarted()

    fun isClosable(): Boolean

    fun onUserInteraction()

    fun isCompleted(): Boolean

    fun onAdCompleted()
}

/** What the offer screens read from the ad view model beyond what they forward. */
interface FullScreenConnector : FullScreenSharedConnector {
    fun isPayoutComplete(): Boolean

    fun onAdClosed()

    fun thankYouUrl(): String?

    /** Tells the view model the screen was restored. */
    fun release()

    fun setPageIndex(index: Int)

    fun getOfferId(): String

    fun isActive(): Boolean

    /** The user left the offer from the cancel dialog. */
    fun onExitPressed()

    /** The offer page asked to close the offer. */
    fun onCancelOffer()

    /** The user confirmed the error dialog. */
    fun onErrorDialogOk()

    /** The web-traffic page has been shown for its minimum time. */
    fun onWebTrafficMinTimeComplete()
}
