/*
 * Drives the ad SDK for the logo ad as a process-wide singleton: it records consent, starts the
 * SDK and routes display calls to a LogoAdController. A consent call must come before initialize
 * runs its posted task, because initSdk returns early until consentGiven is set. initialize stores
 * the position, registers SdkInitListener and posts initSdk to the UI thread. On success, that
 * listener sets user identifiers and creates the logo ad unit with the shared adListener. Until
 * that unit exists, show, forceCloseAd and destroy do nothing and isAdAvailable is false.
 */
package app.oblatec

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.Logger2
import io.oblatec.sdk.AdListener
import io.oblatec.sdk.AdUnit
import io.oblatec.sdk.OblatecSDK
import io.oblatec.sdk.callbackData.AdData
import io.oblatec.sdk.callbackData.ImpressionData
import io.oblatec.sdk.common.SdkInitializationListener

/**
 * Main class containing the flow logic for Oblatec.
 */
object OblatecAds {
    private val logoAds = LogoAdController()
    private var consentGiven = false
    private var adListener: AdListener? = null
    /**
     * This is the position code given to initialize, and destroy(true) reuses it. updateLogoAds
     * does not change it, so a recreated unit goes back to this position.
     */
    private var position = 0

    /** Creates the listener for all Oblatec events. */
    fun createListener() {
        adListener = OblatecAdListener()
    }

    /** Initializes the Oblatec AD SDK. */
    fun initSdk(placementId: String) {
        // Consent is checked when the posted call runs, not when initialize is called. An invalid
        // placement id also skips initialization, with no log.
        if (!consentGiven || !AdUtils.isValidString(placementId)) {
            return
        }

        try {
            Logger2.d("Audio:", "Oblatec: initializing SDK")
            val activity = ActivityHolder.getInstance().activity
            // Exceptions here, including one from a missing activity, are logged and not rethrown.
            OblatecSDK.initialize(activity!!, placementId)
        } catch (exception: Exception) {
            Logger2.e("Audio:", "\u030cException in initializing Oblatec SDK", exception)
        }
    }

    /** Marks consent as set and allows selling of user data. */
    fun grantConsent() {
        consentGiven = true
        OblatecSDK.setDoNotSell(false)
    }

    /** Sets the init listener, creates the ad listener and initializes the SDK on the UI thread. */
    fun initialize(key: String, position: Int) {
        this.position = position

        // Registered before initSdk is posted. The listener keeps its own copy of position for
        // creating the logo unit.
        OblatecSDK.setOnInitializationListener(SdkInitListener(position))
        // Created now so that adListener is set by the time the success callback passes it to
        // initLogoAds.
        createListener()

        val activity = ActivityHolder.getInstance().activity
        activity!!.runOnUiThread { initSdk(key) }
    }

    /** Marks consent as set and forbids selling of user data. */
    fun revokeConsent() {
        // consentGiven only records that a choice was made, so the SDK may still start after
        // revocation; only the do-not-sell flag differs from grantConsent.
        consentGiven = true
        OblatecSDK.setDoNotSell(true)
    }

    //------------------------------ Logo Ad methods -----------------------------------

    /** Shows the Oblatec logo Ad. */
    private fun showLogoAd() {
        logoAds.showAd()
    }

    /** Destroys the logo Ad and, if asked to, creates it again. */
    fun destroy(reinitialize: Boolean): Boolean {
        if (!logoAds.getIsInitialized()) {
            return false
        }
        val destroy = logoAds.destroyAd()
        // Recreates the unit only after a successful destroy. destroyAd cleared the initialized
        // flag, so initLogoAds does not return early and reads the placement id afresh.
        if (destroy && reinitialize) {
            logoAds.initLogoAds(adListener, AdmonMediation.getInstance().admonConfig.gameId(), position)
        }

        return destroy
    }

    /** Updates the UI for custom logo ad position */
    fun updateLogoAds(position: Int) {
        val gameId = AdmonMediation.getInstance().admonConfig.gameId()
        logoAds.updateLogoAds(gameId, position)
    }

    /** Removes the logo Ad. */
    fun forceCloseAd() {
        if (logoAds.getIsInitialized()) {
            logoAds.forceCloseAd()
        }
    }

    /** Shows the Oblatec ad. */
    fun show() {
        if (logoAds.getIsInitialized()) {
            val activity = ActivityHolder.getInstance().activity
            // LogoAdController.showAd posts again to the UI thread, so showing takes two queued
            // UI-thread tasks.
            activity?.runOnUiThread { showLogoAd() }
        }
    }

    /** Returns true if an ad is available. */
    val isAdAvailable: Boolean
        get() = if (logoAds.getIsInitialized()) {
            logoAds.isAdAvailable
        } else false

    /** Forwards the Oblatec SDK ad events to the Oblatec controller. */
    class OblatecAdListener : AdListener {
        /**
         * Each callback looks up oblatecController at call time and passes on only part of the
         * data. Close and popup reasons and the reward amount are dropped, the pause reason and
         * placement type are sent as strings, and availability carries the eCPM.
         */
        override fun onShow() {
            AdmonMediation.getInstance().audioMediation.audioController.oblatecController.onShow()
        }

        override fun onAvailabilityChanged(isAvailable: Boolean, adData: AdData) {
            AdmonMediation.getInstance().audioMediation.audioController.oblatecController.onAvailabilityChanged(isAvailable, adData.eCPM)
        }

        override fun onRewardedPopupAppear() {
            AdmonMediation.getInstance().audioMediation.audioController.oblatecController.onRewardedPopupAppear()
        }

        override fun onRewardedPopupClosed(closeReason: AdUnit.CloseReason) {
            AdmonMediation.getInstance().audioMediation.audioController.oblatecController.onRewardedPopupClosed()
        }

        override fun onClick() {
            AdmonMediation.getInstance().audioMediation.audioController.oblatecController.onClick()
        }

        override fun onClose(adResultData: AdUnit.CloseReason) {
            AdmonMediation.getInstance().audioMediation.audioController.oblatecController.onClose()
        }

        override fun onImpression(data: ImpressionData) {
            AdmonMediation.getInstance().audioMediation.audioController.oblatecController.onImpression(
                data.placementID,
                data.placementType.toString(), data.sessionID, data.payableAmount
            )
        }

        override fun onMute(muted: Boolean) {
            AdmonMediation.getInstance().audioMediation.audioController.oblatecController.onMute(muted)
        }

        override fun onPause(pauseReason: AdUnit.StateChangeReason) {
            AdmonMediation.getInstance().audioMediation.audioController.oblatecController.onPause(pauseReason.toString())
        }

        override fun onResume(resumeReason: AdUnit.StateChangeReason) {
            AdmonMediation.getInstance().audioMediation.audioController.oblatecController.onResume()
        }

        override fun onReward(amount: Float) {
            AdmonMediation.getInstance().audioMediation.audioController.oblatecController.onReward()
        }

        override fun onShowFailed(placementID: String, reason: AdUnit.ErrorShowReason, message: String?) {
            AdmonMediation.getInstance().audioMediation.audioController.oblatecController.onShowFailed()
        }
    }

    class SdkInitListener internal constructor(private val position: Int) : SdkInitializationListener {
        override fun onInitializationSucceed() {
            val amInstance = AdmonMediation.getInstance()
            // The UID token and the sync id are each applied only when they are valid strings, and
            // both come before the logo ad unit is created.
            val uidToken = amInstance.featureController.uidIntegration.getUidToken("od")
            if (AdUtils.isValidString(uidToken)) {
                Logger2.d("Audio:", "UIDIntegration: Oblatec: UID token set for Oblatec")
                OblatecSDK.addCustomAttribute("uidapi.com", uidToken)
            }

            val syncId = amInstance.admonConfig.syncId()
            if (AdUtils.isValidString(syncId)) {
                Logger2.d("Audio:", "Oblatec: sync id set for Oblatec")
                OblatecSDK.setPublisherUserID(syncId)
            }

            val gameId = amInstance.admonConfig.gameId()
            // initLogoAds returns at once if a unit already exists or the placement id is invalid,
            // yet onInitializationFinished is still reported.
            logoAds.initLogoAds(adListener, gameId, position)

            AdmonMediation.getInstance().audioMediation.audioController.oblatecController.onInitializationFinished()
        }

        override fun onInitializationFailed(errorCode: Int, errorMessage: String) {
            AdmonMediation.getInstance().audioMediation.audioController.oblatecController.onInitializationFailed(errorCode, errorMessage)
        }
    }

    /** Pauses the ad. */
    fun pauseAd() {
        OblatecSDK.onPause()
    }

    /** Resumes the ad. */
    fun resumeAd() {
        OblatecSDK.onResume()
    }
}
