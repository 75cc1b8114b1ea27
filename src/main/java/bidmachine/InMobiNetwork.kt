package bidmachine

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import app.velmetro.VelmeTro
import app.net2.AdUtils
import app.net2.Logger2
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.compliance.InMobiPrivacyCompliance
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import kotlin.coroutines.resume

/**
 * Adapter for InMobi interstitial and rewarded ads; adType 1 is interstitial and 3 is rewarded,
 * and banners are not supported. One ad of each kind is held at a time, and a new load replaces
 * the previous one.
 */
class InMobiNetwork: AdNetwork {
    companion object {

        fun isInitialized(): Boolean {
            return InMobiSdk.isSDKInitialized()
        }
    }

    @Volatile
    private var interstitialAd: InMobiInterstitial? = null

    @Volatile
    private var rewardedAd: InMobiInterstitial? = null

    private var interstitialListener: InMobiInterstitialListener? = null
    private var rewardedListener: InMobiRewardedAdapter? = null

    var itLoadedRevenue = 0.0
    var rvLoadedRevenue = 0.0
    var instanceRequestId = -1

    /**
     * -1 means no request is current; each load sets it and destroy resets it.
     */
    override fun getRequestId(): Int {
        return instanceRequestId
    }

    override fun initialize(networkCallbacks: NetworkCallbacks): Boolean {
        try {
            // Report at once so callers waiting for onSdkInitialized are not left waiting when the
            // SDK is already up.
            if (isInitialized()) {
                Logger2.d("DalvaVel:", "Inmobi: already initialized")
                networkCallbacks.onSdkInitialized("im")
                return true
            }

            Logger2.d("DalvaVel:", "Inmobi: initializing now")

            InMobiSdk.init(
                ActivityHolder.instance.activity,
                "YOUR_INMOBI_ACCOUNT_ID",
                createConsentJson(),
                object : SdkInitializationListener {
                    override fun onInitializationComplete(error: Error?) {
                        if (error != null) {
                            Logger2.d("DalvaVel:", "Inmobi: Initializing failed")
                            return
                        }

                        Logger2.d("DalvaVel:", "Inmobi: Initializing success")
                        networkCallbacks.onSdkInitialized("im")
                    }
                }
            )

            // True means init was started, not finished. networkCallbacks hears "im" only on
            // success; a failed init writes a log line and reports nothing to it.
            return true
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
        return false
    }

    override fun getRevenue(adType: Int): Double {
        when (adType) {
            1 -> {
                return itLoadedRevenue
            }

            3 -> {
                return rvLoadedRevenue
            }

            else -> {
                return 0.0
            }
        }
    }

    override fun isAdActive(adType: Int): Boolean {
        when (adType) {
            1 -> {
                return interstitialAd != null
            }

            3 -> {
                return rewardedAd != null
            }

            else -> {
                return false
            }
        }
    }

    override fun isAdLoaded(adType: Int): Boolean {
        try {
            var loaded = false

            // With automation running, "loaded" means the ad object exists and a nonzero revenue
            // has been recorded; otherwise the SDK's isReady decides. Unknown adTypes give false.
            if (AdmonMediation.instance.isAutomationRunning) {
                when (adType) {
                    1 -> {
                        return (interstitialAd != null && itLoadedRevenue != 0.0)
                    }

                    3 -> {
                        return (rewardedAd != null && rvLoadedRevenue != 0.0)
                    }

                    else -> {
                        return loaded
                    }
                }
            }
            else {
                when (adType) {
                    1 -> {
                        return (interstitialAd?.isReady == true)
                    }

                    3 -> {
                        return (rewardedAd?.isReady == true)
                    }

                    else -> {
                        return loaded
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
            return false
        }
    }

    override fun destroy(adType: Int) {
        try {
            when (adType) {
                1 -> {
                    Logger2.d("DalvaVel:", "Inmobi: interstitial: Destroying Ad.")
                    // Callbacks are detached before the listener is dropped so late SDK events for
                    // this ad no longer reach the mediation callbacks.
                    interstitialListener?.setCallbacks(null)
                    interstitialListener = null
                    interstitialAd = null
                    itLoadedRevenue = 0.0
                }

                3 -> {
                    Logger2.d("DalvaVel:", "Inmobi: rewarded: Destroying Ad.")
                    rewardedListener?.callbacks = null
                    rewardedListener = null
                    rewardedAd = null
                    rvLoadedRevenue = 0.0
                }
            }
            // Reset for every adType, including unknown ones, so getRequestId returns -1 after any
            // destroy.
            instanceRequestId = -1
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }
    }

    override fun loadInterstitialAd(networkPlacementId: String, requestFloor: Double, id: Int, networkCallbacks: NetworkCallbacks): Boolean {
        try {
            if (!isInitialized()) {
                Logger2.d("DalvaVel:","Inmobi: interstitial: load: SDK not initialized, returning")
                return false
            }

            Logger2.d("DalvaVel:", "Inmobi: interstitial: load: sending load call.")
            instanceRequestId = id

            // Consent is rebuilt on each load so a change in the configured consent reaches the
            // SDK before the request; this also updates the do-not-sell flag.
            InMobiSdk.setPartnerGDPRConsent(createConsentJson())

            val extras = HashMap<String, String>()
            // The floor is scaled by 1000 before formatting, so a requestFloor of 0.0025 is sent
            // as 2.5.
            extras["floor_price"] = AdUtils.toNonScientificString(requestFloor * 1000)
            extras["auction_type"] = "2"

            // Waits until the ad has been created and requested on the UI thread
            runBlocking {
                // Blocks the calling thread until the UI-thread block below has created the ad and
                // sent the request, so interstitialAd is already assigned when true is returned.
                suspendCancellableCoroutine<Unit> { cont ->
                    ActivityHolder.instance.activity?.runOnUiThread {
                        val listener = createInterstitialListener(networkPlacementId, networkCallbacks)

                        // The placement id must parse as a Long, and the activity is read again
                        // here and must be non-null.
                        interstitialAd = InMobiInterstitial(
                            ActivityHolder.instance.activity!!,
                            networkPlacementId.toLong(),
                            listener
                        )
                        interstitialAd!!.setExtras(extras)

                        // Under automation the request goes through VelmeTro with the same
                        // listener instead of the SDK's own load().
                        if (AdmonMediation.instance.isAutomationRunning) {
                            VelmeTro.sendInMobiItLoadRequest(
                                interstitialAd!!,
                                listener
                            )
                        }
                        else {
                            interstitialAd!!.load()
                        }

                        cont.resume(Unit)
                    }
                }
            }
            return true
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
            return false
        }
    }

    override fun loadRewardedAd(networkPlacementId: String, requestFloor: Double, id: Int, networkCallbacks: NetworkCallbacks): Boolean {
        try {
            if (!isInitialized()) {
                Logger2.d("DalvaVel:", "Inmobi: rewarded: load: SDK not initialized, returning")
                return false
            }

            Logger2.d("DalvaVel:", "Inmobi: rewarded: load: sending load call. with request floor $requestFloor")
            instanceRequestId = id

            InMobiSdk.setPartnerGDPRConsent(createConsentJson())

            val extras = HashMap<String, String>()
            extras["floor_price"] = AdUtils.toNonScientificString(requestFloor * 1000)
            extras["auction_type"] = "2"

            // Waits until the ad has been created and requested on the UI thread
            runBlocking {
                // Same blocking handoff as the interstitial load; the placement id must parse as a
                // Long.
                suspendCancellableCoroutine<Unit> { cont ->
                    ActivityHolder.instance.activity?.runOnUiThread {
                        val listener = createRewardedListener(networkPlacementId, networkCallbacks)

                        rewardedAd = InMobiInterstitial(
                            ActivityHolder.instance.activity!!,
                            networkPlacementId.toLong(),
                            listener
                        )
                        rewardedAd!!.setExtras(extras)

                        if (AdmonMediation.instance.isAutomationRunning) {
                            VelmeTro.sendInMobiRvLoadRequest(
                                rewardedAd!!,
                                listener
                            )
                        }
                        else {
                            rewardedAd!!.load()
                        }

                        cont.resume(Unit)
                    }
                }
            }
            return true
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
            return false
        }
    }

    override fun showInterstitialAd(networkPlacementId: String): Boolean {
        try {
            if (!isInitialized()) {
                Logger2.d("DalvaVel:", "Inmobi: interstitial: show: SDK not initialized, returning")
                return false
            }

            Logger2.d("DalvaVel:", "Inmobi: interstitial: show: sending show call.")

            var shown = false
            if (AdmonMediation.instance.isAutomationRunning) {
                // A null interstitialAd throws here; the exception is caught below and false is
                // returned.
                return VelmeTro.showInMobiItAd(interstitialAd!!)
            }
            else {
                runBlocking {
                    suspendCancellableCoroutine<Unit> { cont ->
                        ActivityHolder.instance.activity?.runOnUiThread {
                            // Read once into a local so a concurrent destroy clearing the volatile
                            // field cannot null it between the isReady check and show().
                            val ad = interstitialAd
                            if (ad != null && ad.isReady) {
                                ad.show()
                                shown = true
                            }

                            cont.resume(Unit)
                        }
                    }
                }

                // shown is written on the UI thread and read only after resume(), which orders the
                // write before this read.
                if (shown) {
                    return true
                }
            }
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }

        return false
    }

    override fun showRewardedAd(networkPlacementId: String): Boolean {
        try {
            if (!isInitialized()) {
                Logger2.d("DalvaVel:", "Inmobi: rewarded: show: SDK not initialized, returning")
                return false
            }

            Logger2.d("DalvaVel:", "Inmobi: rewarded: show: sending show call.")

            var shown = false
            if (AdmonMediation.instance.isAutomationRunning) {
                return VelmeTro.showInMobiRvAd(rewardedAd!!)
            }
            else {
                runBlocking {
                    suspendCancellableCoroutine<Unit> { cont ->
                        ActivityHolder.instance.activity?.runOnUiThread {
                            // Local copy for the same reason as in showInterstitialAd: destroy may
                            // clear the field concurrently.
                            val ad = rewardedAd
                            if (ad != null && ad.isReady) {
                                ad.show()
                                shown = true
                            }

                            cont.resume(Unit)
                        }
                    }
                }

                if (shown) {
                    return true
                }
            }
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exception occurred", e)
        }

        return false
    }

    override fun showBannerAd(networkPlacementId: String): Boolean {
        return false
    }

    override fun loadBannerAd(networkPlacementId: String): Boolean {
        return false
    }

    override fun sendLossNotif(
        adType: Int,
        winnerNetwork: String,
        price: Double
    ) {
        // Only logs; nothing is sent to the SDK.
        Logger2.d("DalvaVel:", "Inmobi: sending loss notification for adType: $adType winnerNetwork: $winnerNetwork")
    }

    fun createConsentJson(): JSONObject {
        val extras = JSONObject()

        try {
            val consent = AdmonMediation.instance.admonConfig.hasConsent()
            extras.put("partner_gdpr_consent_available", consent)
            // Do-not-sell is set to the inverse of consent as a side effect, so every caller of
            // this method also updates it.
            InMobiPrivacyCompliance.setDoNotSell(!consent)
        } catch (e: JSONException) {
            // If put throws, the object is returned without the consent key and do-not-sell is
            // left unchanged.
            Logger2.d("DalvaVel:", "external inmobi: failed to create consent JSON object: $e")
        }

        return extras
    }

    fun createInterstitialListener(networkPlacementId: String, networkCallbacks: NetworkCallbacks): InMobiInterstitialListener {
        // Kept in a field so destroy can detach its callbacks later; a new load replaces the
        // previous listener.
        interstitialListener = InMobiInterstitialListener(
            this@InMobiNetwork,
            networkPlacementId
        )
        interstitialListener!!.setCallbacks(networkCallbacks)
        return interstitialListener!!
    }

    fun createRewardedListener(networkPlacementId: String, networkCallbacks: NetworkCallbacks): InMobiRewardedAdapter {
        // Kept in a field so destroy can detach its callbacks; replaced on each rewarded load.
        rewardedListener = InMobiRewardedAdapter(
            this@InMobiNetwork,
            networkPlacementId
        )
        rewardedListener!!.callbacks = networkCallbacks
        return rewardedListener!!
    }
}
