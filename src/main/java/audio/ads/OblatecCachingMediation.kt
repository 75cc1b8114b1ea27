/*
 * Wraps the Oblatec SDK's consent, lifecycle and startup calls for audio ad caching. initialize
 * registers InitListener2, then on an IO coroutine checks consent and the key, and posts the SDK
 * start to the UI thread through the current activity. The initialized flag turns true only when
 * the listener reports success. The listener then passes the UID token and sync id to the SDK and
 * notifies AudioAdCache. grantConsent or revokeConsent must run before the coroutine checks
 * consentChecked, or initialize ends without doing anything.
 */
package audio.ads

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import app.net2.AdUtils
import app.net2.Logger2
import io.oblatec.sdk.OblatecSDK
import io.oblatec.sdk.common.SdkInitializationListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object OblatecCachingMediation {
    private var initialized = false
    private var mode = 0
    private var consentChecked = false

    fun getIsOblatecInitialized(): Boolean {
        return initialized
    }

    fun initialize(key: String, inMode: Int) {
        Logger2.d("Audio: Caching", " AndroidCachingOblatecMediation: initialize")
        // initialized is set only by the success callback, so repeated calls made before success
        // go through the whole path again.
        if (initialized) {
            Logger2.d("Audio: Caching", " AndroidCachingOblatecMediation: initialize: already initialized returning")
            return
        }
        mode = inMode
        // The listener is registered before the SDK is asked to initialize, so it is in place when
        // the result arrives.
        OblatecSDK.setOnInitializationListener(InitListener2())
        Logger2.d("Audio: Caching", "AndroidCachingOblatecMediation: initialize: calling to initialize consentChecked = $consentChecked key = $key")
        // consentChecked is read when the coroutine runs on the IO dispatcher, not when initialize
        // is called.
        CoroutineScope(Dispatchers.IO).launch {
            // If consent is not checked then nothing to do
            if (!consentChecked || !AdUtils.isValidString(key)) {
                return@launch
            }
            try {
                Logger2.d("Audio: Caching", "AndroidCachingOblatecMediation: initialize: inside initialization")
                // A null activity throws here and is caught below. Errors inside initOblatecSdk
                // happen later on the UI thread, outside this catch.
                val currentActivity = ActivityHolder.instance.activity!!
                // SDK initialization runs on the main thread, and the following log fires as soon
                // as the task is posted, not when initialization finishes.
                currentActivity.runOnUiThread {
                    initOblatecSdk(key)
                }
                Logger2.d("Audio: Caching", "AndroidCachingOblatecMediation: after initialization")
            } catch (e: Exception) {
                Logger2.d("Audio: Caching", "AndroidCachingOblatecMediation: initialize: error during initialization e= $e")
                AdmonMediation.instance.admonConfig.logException(e)
            }
        }
    }

    private fun initOblatecSdk(key: String) {
        // The activity is read again at run time on the UI thread rather than captured from the
        // caller.
        val currentActivity = ActivityHolder.instance.activity!!
        OblatecSDK.initialize(currentActivity, key)
    }

    /**
     * Both grantConsent and revokeConsent mark consent as checked, so either one allows initialize
     * to proceed; grantConsent turns do-not-sell off.
     */
    fun grantConsent() {
        consentChecked = true
        val isDoNotSell = false
        OblatecSDK.setDoNotSell(isDoNotSell)
    }

    /**
     * Sets do-not-sell on, but still counts as a checked consent for initialize.
     */
    fun revokeConsent() {
        consentChecked = true
        OblatecSDK.setDoNotSell(true)
    }

    fun pauseAd() {
        OblatecSDK.onPause()
    }

    fun resumeAd() {
        OblatecSDK.onResume()
    }

    internal class InitListener2 : SdkInitializationListener {
        /**
         * Optional identifiers are forwarded only when AdUtils accepts them as valid strings, and
         * AudioAdCache is told last, after the SDK has them.
         */
        override fun onInitializationSucceed() {
            initialized = true
            Logger2.d("Audio: Caching", "AndroidCachingOblatecMediation: initialize: Oblatec Ads is initialized")
            // Pass on UID details
            val tokenId: String = AdmonMediation.instance.featureController.uidIntegration.getUidToken(
                "od"
            )
            Logger2.d("Audio: Caching", "AndroidCachingOblatecMediation: initialize: uidToken = $tokenId")
            if (AdUtils.isValidString(tokenId)) {
                OblatecSDK.addCustomAttribute("uidapi.com", tokenId)
            }
            val syncId: String = AdmonMediation.instance.admonConfig.syncId()
            Logger2.d("Audio: Caching", "AndroidCachingOblatecMediation: initialize: syncId = $syncId")
            if (AdUtils.isValidString(syncId)) {
                OblatecSDK.setPublisherUserID(syncId)
            }
            AudioAdCache.onSdkInitialized()
        }

        /**
         * Only logs, so initialized stays false and a later initialize call runs the full path
         * again.
         */
        override fun onInitializationFailed(code: Int, message: String) {
            Logger2.d("Audio: Caching","AndroidCachingOblatecMediation: Audio Ads initialization failed errorMessage = $message")
        }

    }
}
