/*
 * Adapts a rewarded load and show from the Google Mobile Ads mediation SDK onto the shared
 * CustomAdapterBridge held by PsAdmobCustomAdapter. loadAd validates the "parameter" server value
 * and creates the bridge on demand. It then asks the bridge to load with a listener that
 * MaxAdMobRewardedBridge builds from this wrapper and the load callback. showAd reads the label
 * and ad unit from the configuration again, so unlike the interstitial wrapper it keeps no state
 * between the two calls.
 */
package `in`.mellavo.admon.feature.customAdapter.mediationHelpers.admob

import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration

import admon.mediation.AdmonMediation

import ads.rewarded.MaxAdMobRewardedBridge

import app.net2.Logger2

class RewardedAdWrapper(
    private val adConfiguration: MediationRewardedAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
) : MediationRewardedAd {

    fun loadAd() {
        try {
            Logger2.d("customAdapter: ", "AdMob Rewarded: loadAd started")
            val label = adConfiguration.serverParameters.getString("label") ?: ""
            val adUnit = adConfiguration.serverParameters.getString("parameter") ?: ""
            Logger2.d("customAdapter: ", "AdMob Rewarded: Server params - Label: $label, AdUnit: $adUnit")

            // An absent key and an empty value both fail here with an invalid request error,
            // before the bridge is touched.
            if (adUnit.isEmpty()) {
                Logger2.d("customAdapter: ", "AdMob Rewarded: Invalid ad unit ID")
                callback.onFailure(AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID", "ADMON"))
                return
            }

            // Ensure the ECA manager is initialized
            val instance = PsAdmobCustomAdapter
            var ecaManager = instance.getEcaEventManager()
            if (ecaManager == null || !instance.isEcaEventManagerInitialized()) {
                Logger2.d("customAdapter: ", "AdMob Rewarded: ECA manager not initialized, initializing now")
                instance.initializeEventManager(adConfiguration.context)
                ecaManager = instance.getEcaEventManager()
            }

            // A bridge that exists but was never initialized passes this check and still receives
            // loadRewardedAd.
            if (ecaManager == null) {
                Logger2.d("customAdapter: ", "AdMob Rewarded: Failed to initialize ECA manager")
                callback.onFailure(AdError(2, "ECA Event Manager not available", "ADMON"))
                return
            }

            val adAdapterListener = MaxAdMobRewardedBridge.getRewardedAdListener(this, callback)
            Logger2.d("customAdapter: ", "AdMob Rewarded: Calling ECA loadRewardedAd")
            ecaManager.loadRewardedAd(adAdapterListener, label, adUnit)
        } catch (e: Exception) {
            Logger2.d("customAdapter: ", "AdMob Rewarded: Exception in loadAd: ${e.message}")
           AdmonMediation.getInstance().admonConfig.logException(e)
            callback.onFailure(AdError(3, "Exception loading ad: ${e.message}", "ADMON"))
        }
    }

    override fun showAd(context: Context) {
        try {

            Logger2.d("customAdapter: ", "AdMob Rewarded: showAd called")
            val ecaEventManager = PsAdmobCustomAdapter.getEcaEventManager()

            // There is no callback here to report to. A missing bridge or an exception only
            // produces log output, and no show request is sent.
            if (ecaEventManager == null) {
                Logger2.d("customAdapter: ", "AdMob Rewarded: ECA manager not available for show")
                return
            }

            val label = adConfiguration.serverParameters.getString("label") ?: ""
            val adUnit = adConfiguration.serverParameters.getString("parameter") ?: ""

            Logger2.d("customAdapter: ", "AdMob Rewarded: Calling ECA showRewardedAd")
            // Passes the MaxAdMobRewardedBridge object itself as the listener for the show
            // request.
            ecaEventManager.showRewardedAd(MaxAdMobRewardedBridge, label, adUnit)
        } catch (e: Exception) {
            Logger2.d("customAdapter: ", "AdMob Rewarded: Exception in showAd: ${e.message}")
           AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }
}
