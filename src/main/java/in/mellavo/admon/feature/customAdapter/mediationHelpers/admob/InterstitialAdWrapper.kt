/*
 * Adapts an interstitial load and show from the Google Mobile Ads mediation SDK onto the shared
 * CustomAdapterBridge held by PsAdmobCustomAdapter. loadAd reads the "label" and "parameter"
 * server parameters into fields and creates the bridge lazily if needed. It then asks the bridge
 * to load, using a listener built from this wrapper and the load callback. showAd later hands the
 * same label and ad unit to the bridge, so loadAd must run first on the same instance.
 */
package `in`.mellavo.admon.feature.customAdapter.mediationHelpers.admob

import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration

import admon.mediation.AdmonMediation

import ads.rewarded.InterstitialAdAdapterListener

import app.net2.Logger2

class InterstitialAdWrapper(
    private val adConfiguration: MediationInterstitialAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
) : MediationInterstitialAd {

    /**
     * Kept from loadAd for showAd. Both stay empty strings if showAd runs on a wrapper whose
     * loadAd never got past reading them.
     */
    private var label: String = ""
    private var adUnit: String = ""

    fun loadAd() {
        try {
            Logger2.d("customAdapter: ", "AdMob Interstitial: loadAd started")
            label = adConfiguration.serverParameters.getString("label") ?: ""
            adUnit = adConfiguration.serverParameters.getString("parameter") ?: ""
            Logger2.d("customAdapter: ", "AdMob Interstitial: Server params - Label: $label, AdUnit: $adUnit")

            if (adUnit.isEmpty()) {
                Logger2.d("customAdapter: ", "AdMob Interstitial: Invalid ad unit ID")
                callback.onFailure(AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID", "ADMON"))
                return
            }

            // Ensure the ECA manager is initialized
            val instance = PsAdmobCustomAdapter
            var ecaManager = instance.getEcaEventManager()
            // Calls initializeEventManager again whenever the bridge is not flagged as
            // initialized. A load with an Activity context can therefore finish an initialization
            // that an earlier non-Activity context left undone.
            if (ecaManager == null || !instance.isEcaEventManagerInitialized()) {
                Logger2.d("customAdapter: ", "AdMob Interstitial: ECA manager not initialized, initializing now")
                instance.initializeEventManager(adConfiguration.context)
                ecaManager = instance.getEcaEventManager()
            }

            if (ecaManager == null) {
                Logger2.d("customAdapter: ", "AdMob Interstitial: Failed to initialize ECA manager")
                callback.onFailure(AdError(2, "ECA Event Manager not available", "ADMON"))
                return
            }

            val adAdapterListener = InterstitialAdAdapterListener.getInterstitialAdListener(this, callback)
            Logger2.d("customAdapter: ", "AdMob Interstitial: Calling ECA loadInterstitialAd")
            ecaManager.loadInterstitialAd(adAdapterListener, label, adUnit)
        } catch (e: Exception) {
            Logger2.d("customAdapter: ", "AdMob Interstitial: Exception in loadAd: ${e.message}")
            AdmonMediation.getInstance().admonConfig.logException(e)
            callback.onFailure(AdError(3, "Exception loading ad: ${e.message}", "ADMON"))
        }
    }

    /**
     * Unlike loadAd, this method reaches no callback when the bridge is missing or an exception is
     * thrown; it only logs and returns.
     */
    override fun showAd(context: Context) {
        try {

            Logger2.d("customAdapter: ", "AdMob Interstitial: showAd called")
            val ecaEventManager = PsAdmobCustomAdapter.getEcaEventManager()

            if (ecaEventManager == null) {
                Logger2.d("customAdapter: ", "AdMob Interstitial: ECA manager not available for show")
                return
            }

            Logger2.d("customAdapter: ", "AdMob Interstitial: Calling ECA showInterstitialAd")
            // Passes the InterstitialAdAdapterListener object itself, not the listener that loadAd
            // created.
            ecaEventManager.showInterstitialAd(InterstitialAdAdapterListener, label, adUnit)
        } catch (e: Exception) {
            Logger2.d("customAdapter: ", "AdMob Interstitial: Exception in showAd: ${e.message}")
           AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }
}
