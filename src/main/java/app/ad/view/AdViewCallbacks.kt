/*
 * Declares the callbacks a view receives for its navigation buttons, its thank-you and web-traffic
 * pages, and its countdown timer. Only setBackButtonEnabled and setForwardButtonEnabled must be
 * implemented. Every other method has an empty default body, so an implementer that does not
 * override one silently ignores that call.
 */
package app.ad.view

import com.hyprmx.android.sdk.annotation.RetainMethodSignature

interface AdViewCallbacks {
    @RetainMethodSignature
    fun setBackButtonEnabled(enabled: Boolean)

    @RetainMethodSignature
    fun setForwardButtonEnabled(enabled: Boolean)

    @RetainMethodSignature
    fun loadThankYouPage(url: String) {}

    @RetainMethodSignature
    fun skipThankYouPage(hasCustomCompletionHandler: Boolean) {}

    @RetainMethodSignature
    fun showFinishButton() {}

    @RetainMethodSignature
    fun loadWebTrafficPage(url: String, crValue: Int, impressionId: String?) {}

    @RetainMethodSignature
    fun showWebTrafficHeader(minTime: Int) {}

    @RetainMethodSignature
    fun showNextButton() {}

    @RetainMethodSignature
    fun startCountDownTimer(closeTime: Int) {}

    @RetainMethodSignature
    fun pauseCountDownTimer() {}

    @RetainMethodSignature
    fun resumeCountDownTimer() {}
}
