/*
 * Bridges calls on AdPresenterActions to an AdPresenter by launching one coroutine per call in the
 * supplied scope. Every method returns at once. Arguments are captured at call time, but the
 * presenter is looked up only when the coroutine runs, so a presenter collected in between never
 * sees the call. Calls run in the order and on the threads that the scope's dispatcher gives them.
 * Once the scope is cancelled, newly launched coroutines do not run their body.
 */
package app.ad.view

import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A presenter wrapper that forwards each call to the presenter in a coroutine launched in the given
 * [CoroutineScope]. Calls are dropped once the presenter is no longer reachable.
 */
internal class ScopedAdPresenter(presenter: AdPresenter, scope: CoroutineScope) : AdPresenterActions, CoroutineScope by scope {

    /**
     * Held weakly so this wrapper does not keep the presenter reachable; get() returns null once
     * the presenter is collected, and the ?. call then does nothing.
     */
    val presenterRef = WeakReference(presenter)

    override fun setBackButtonEnabled(enabled: Boolean) {
        // launch comes from the delegated scope, so the coroutine inherits that scope's context
        // and job. This method returns before the presenter is called.
        launch { presenterRef.get()?.setBackButtonEnabled(enabled) }
    }

    override fun setClosable(closable: Boolean) {
        launch { presenterRef.get()?.setClosable(closable) }
    }

    override fun setForwardButtonEnabled(enabled: Boolean) {
        launch { presenterRef.get()?.setForwardButtonEnabled(enabled) }
    }

    override fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientationChange: String) {
        launch { presenterRef.get()?.setOrientationProperties(allowOrientationChange, forceOrientationChange) }
    }

    override fun useCustomClose(useCustomClose: Boolean) {
        launch { presenterRef.get()?.useCustomClose(useCustomClose) }
    }

    override fun showToast(resId: Int) {
        launch { presenterRef.get()?.showToast(resId) }
    }

    override fun showErrorDialog(message: String) {
        launch { presenterRef.get()?.showErrorDialog(message) }
    }

    override fun openShareSheet(data: String) {
        launch { presenterRef.get()?.openShareSheet(data) }
    }

    override fun captureImage() {
        launch { presenterRef.get()?.captureImage() }
    }

    override fun storePicture(url: String) {
        launch { presenterRef.get()?.storePicture(url) }
    }

    override fun createCalendarEvent(data: String) {
        launch { presenterRef.get()?.createCalendarEvent(data) }
    }

    override fun startOMSession(args: String) {
        launch { presenterRef.get()?.startOMSession(args) }
    }

    override fun endOMSession() {
        launch { presenterRef.get()?.endOMSession() }
    }

    override fun permissionRequest(permissions: String, requestId: Int) {
        launch { presenterRef.get()?.permissionRequest(permissions, requestId) }
    }

    override fun reportPowerState() {
        launch { presenterRef.get()?.reportPowerState() }
    }

    override fun showDialog(jsonConfiguration: String) {
        launch { presenterRef.get()?.showDialog(jsonConfiguration) }
    }

    override fun loadThankYouPage(url: String) {
        launch { presenterRef.get()?.loadThankYouPage(url) }
    }

    override fun closeAdExperience() {
        // closeAdExperience is queued like any other call, so coroutines launched before it reach
        // the presenter first only when the dispatcher runs them in launch order.
        launch { presenterRef.get()?.closeAdExperience() }
    }

    override fun showCancelDialog(message: String, exitButton: String, continueButton: String) {
        launch { presenterRef.get()?.showCancelDialog(message, exitButton, continueButton) }
    }

    override fun pauseCountDownTimer() {
        launch { presenterRef.get()?.pauseCountDownTimer() }
    }

    override fun resumeCountDownTimer() {
        launch { presenterRef.get()?.resumeCountDownTimer() }
    }

    override fun startCountDownTimer(closeTime: Int) {
        // closeTime is forwarded as given; no range check happens here.
        launch { presenterRef.get()?.startCountDownTimer(closeTime) }
    }

    override fun loadWebTrafficPage(url: String, domain: Int, cpcValue: String?) {
        launch { presenterRef.get()?.loadWebTrafficPage(url, domain, cpcValue) }
    }

    override fun showWebTrafficHeader(minTimeRequired: Int) {
        launch { presenterRef.get()?.showWebTrafficHeader(minTimeRequired) }
    }

    override fun showNextButton() {
        launch { presenterRef.get()?.showNextButton() }
    }

    override fun showFinishButton() {
        launch { presenterRef.get()?.showFinishButton() }
    }

    override fun skipThankYouPage(loadNoThankYou: Boolean) {
        launch { presenterRef.get()?.skipThankYouPage(loadNoThankYou) }
    }

    override fun hyprMXBrowserClosed() {
        launch { presenterRef.get()?.hyprMXBrowserClosed() }
    }

    override fun dismissOfferCancellationDialog() {
        launch { presenterRef.get()?.dismissOfferCancellationDialog() }
    }

    override fun showHyprMXBrowser(viewModelIdentifier: String) {
        // Only the identifier String crosses this wrapper; resolving it is left to the presenter.
        launch { presenterRef.get()?.showHyprMXBrowser(viewModelIdentifier) }
    }

    override fun showPlatformBrowser(url: String) {
        launch { presenterRef.get()?.showPlatformBrowser(url) }
    }

    override fun openOutsideApplication(url: String) {
        // As with every method here, an exception thrown by the presenter surfaces inside the
        // launched coroutine and goes to the scope's exception handling, not to this caller.
        launch { presenterRef.get()?.openOutsideApplication(url) }
    }
}
