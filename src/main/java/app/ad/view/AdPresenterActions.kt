package app.ad.view

import com.hyprmx.android.sdk.annotation.RetainMethodSignature

/**
 * What the offer page's script asks of the ad screen, by name: ScopedAdPresenter receives these calls
 * and hands them on to the screen's AdPresenter.
 */
interface AdPresenterActions : AdViewCallbacks {
    @RetainMethodSignature
    fun setClosable(closable: Boolean)

    @RetainMethodSignature
    fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientationChange: String)

    @RetainMethodSignature
    fun useCustomClose(useCustomClose: Boolean)

    @RetainMethodSignature
    fun showToast(resId: Int)

    @RetainMethodSignature
    fun showErrorDialog(message: String)

    @RetainMethodSignature
    fun openShareSheet(data: String)

    @RetainMethodSignature
    fun captureImage()

    @RetainMethodSignature
    fun storePicture(url: String)

    @RetainMethodSignature
    fun createCalendarEvent(data: String)

    @RetainMethodSignature
    fun startOMSession(args: String)

    @RetainMethodSignature
    fun endOMSession()

    @RetainMethodSignature
    fun permissionRequest(permissions: String, requestId: Int)

    @RetainMethodSignature
    fun reportPowerState()

    @RetainMethodSignature
    fun showDialog(jsonConfiguration: String)

    @RetainMethodSignature
    fun closeAdExperience()

    @RetainMethodSignature
    fun showCancelDialog(message: String, exitButton: String, continueButton: String)

    @RetainMethodSignature
    fun hyprMXBrowserClosed()

    @RetainMethodSignature
    fun dismissOfferCancellationDialog()

    @RetainMethodSignature
    fun showHyprMXBrowser(viewModelIdentifier: String)

    @RetainMethodSignature
    fun showPlatformBrowser(url: String)

    @RetainMethodSignature
    fun openOutsideApplication(url: String)
}
