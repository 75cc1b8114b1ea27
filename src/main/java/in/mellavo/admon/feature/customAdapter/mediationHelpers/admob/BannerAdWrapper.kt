/*
 * Adapts a banner load request from the Google Mobile Ads mediation SDK onto the shared
 * CustomAdapterBridge held by PsAdmobCustomAdapter. loadAd reads the "label" and "parameter"
 * server parameters and creates the bridge if it is missing. It then passes the bridge a listener
 * built by BannerAdAdapterListener, together with a lambda that leads into onViewLoaded. When a
 * view arrives it is stored for getView, and the first arrival reports success to the load
 * callback. Every failure path reports through that same load callback with an AdError whose
 * domain is "ADMON".
 */
package `in`.mellavo.admon.feature.customAdapter.mediationHelpers.admob

import android.view.View

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration

import admon.mediation.AdmonMediation

import ads.rewarded.BannerAdAdapterListener

import app.net2.Logger2

class BannerAdWrapper(
    private val adConfiguration: MediationBannerAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
) : MediationBannerAd {

    /**
     * The event callback returned by onSuccess; it stays null until the first view has been
     * reported.
     */
    private var bannerAdCallback: MediationBannerAdCallback? = null
    private var bannerView: View? = null
    /**
     * Guards onSuccess so it runs at most once per wrapper; a later view still replaces bannerView
     * but reports nothing again.
     */
    private var callbackReported = false
    /**
     * Stores the view before reporting success, so a getView call made after onSuccess finds a
     * view.
     */
    private fun onViewLoaded(view: View) {
        Logger2.d("customAdapter: ", "AdMob Banner: Ad loaded successfully, view received")
        setView(view)
        if (!callbackReported ) {
            callbackReported = true
            // Report the loaded ad once and hand the returned event callback to the listener
            bannerAdCallback = callback.onSuccess(this)
            BannerAdAdapterListener.setAdmobBannerAdCallback(bannerAdCallback)
        }
    }

    fun setView(view: View) {
        this.bannerView = view
        Logger2.d("customAdapter: ", "AdMob Banner: View set successfully")
    }

    override fun getView(): View {
        Logger2.d("customAdapter: ", "AdMob Banner: getView called, view available: ${bannerView != null}")
        // Throws when no view has been delivered yet, for example when getView runs before
        // onViewLoaded.
        return bannerView ?: throw IllegalStateException("Banner view not available")
    }

    fun loadAd() {
        try {
            Logger2.d("customAdapter: ", "AdMob Banner: loadAd started")
            val label = adConfiguration.serverParameters.getString("label") ?: ""
            val adUnit = adConfiguration.serverParameters.getString("parameter") ?: ""
            Logger2.d("customAdapter: ", "AdMob Banner: Server params - Label: $label, AdUnit: $adUnit")

            // A missing "parameter" key also lands here, because null was turned into an empty
            // string above.
            if (adUnit.isEmpty()) {
                Logger2.d("customAdapter: ", "AdMob Banner: Invalid ad unit ID")
                callback.onFailure(AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID", "ADMON"))
                return
            }

            // Ensure the ECA manager is initialized
            val instance = PsAdmobCustomAdapter
            var ecaManager = instance.getEcaEventManager()
            if (ecaManager == null || !instance.isEcaEventManagerInitialized()) {
                Logger2.d("customAdapter: ", "AdMob Banner: ECA manager not initialized, initializing now")
                instance.initializeEventManager(adConfiguration.context)
                ecaManager = instance.getEcaEventManager()
            }

            // Only null is rejected here. A bridge that was created without an Activity context,
            // and so never initialized, still goes on to loadAdView.
            if (ecaManager == null) {
                Logger2.d("customAdapter: ", "AdMob Banner: Failed to initialize ECA manager")
                callback.onFailure(AdError(2, "ECA Event Manager not available", "ADMON"))
                return
            }
            val onLoadCallback: (View) -> Unit = { view ->
                onViewLoaded(view)
            }

            val adAdapterListener = BannerAdAdapterListener.getBannerAdListener(callback, onLoadCallback)

            Logger2.d("customAdapter: ", "AdMob Banner: Calling ECA loadAdView")
            ecaManager.loadAdView(adAdapterListener, label, adUnit)
        } catch (e: Exception) {
            Logger2.d("customAdapter: ", "AdMob Banner: Exception in loadAd: ${e.message}")
            AdmonMediation.getInstance().admonConfig.logException(e)
            callback.onFailure(AdError(3, "Exception loading ad: ${e.message}", "ADMON"))
        }
    }
}
