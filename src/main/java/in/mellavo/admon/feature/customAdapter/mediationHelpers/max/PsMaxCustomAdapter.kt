package `in`.mellavo.admon.feature.customAdapter.mediationHelpers.max

import android.app.Activity
import ads.rewarded.BannerAdAdapterListener
import ads.rewarded.InterstitialAdAdapterListener
import ads.rewarded.MaxAdMobRewardedBridge
import app.net2.Logger2
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdViewAdapter
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.MediationAdapterBase
import com.applovin.sdk.AppLovinSdk
import mediation.customadapter.CustomAdapterBridge

/**
 * The custom network ("PsMaxCustomAdapter") that MAX loads by class name. It hands MAX's load and
 * show requests to the shared CustomAdapterBridge: the placement's third-party id is the backend
 * config id and the MAX ad unit id is the ps id.
 */
class PsMaxCustomAdapter(sdk: AppLovinSdk?) : MediationAdapterBase(sdk), MaxAdViewAdapter, MaxInterstitialAdapter, MaxRewardedAdapter {

    companion object {
        @Volatile
        private var ecaEventManager: CustomAdapterBridge? = null

        @JvmStatic
        fun getEcaEventManager(activity: Activity?): CustomAdapterBridge {
            return ecaEventManager ?: synchronized(this) {
                ecaEventManager ?: CustomAdapterBridge().also {
                    ecaEventManager = it
                    it.initialize(activity)
                }
            }
        }
    }

    override fun initialize(parameters: MaxAdapterInitializationParameters, activity: Activity?, onCompletionListener: MaxAdapter.OnCompletionListener) {
        Logger2.d("customAdapter: ", "MAX Custom Adapter: initialize")
        getEcaEventManager(activity)
        onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null)
    }

    override fun getSdkVersion(): String = "1.0.0"

    override fun getAdapterVersion(): String = "1.0.0"

    override fun onDestroy() {}

    override fun loadAdViewAd(parameters: MaxAdapterResponseParameters, adFormat: MaxAdFormat, activity: Activity?, listener: MaxAdViewAdapterListener) {
        Logger2.d("customAdapter: ", "MAX Custom Adapter: loadAdViewAd ${parameters.thirdPartyAdPlacementId}")
        getEcaEventManager(activity).loadAdView(BannerAdAdapterListener.getBannerAdListener(listener), parameters.thirdPartyAdPlacementId, parameters.adUnitId)
    }

    override fun loadInterstitialAd(parameters: MaxAdapterResponseParameters, activity: Activity?, listener: MaxInterstitialAdapterListener) {
        Logger2.d("customAdapter: ", "MAX Custom Adapter: loadInterstitialAd ${parameters.thirdPartyAdPlacementId}")
        getEcaEventManager(activity).loadInterstitialAd(InterstitialAdAdapterListener.getInterstitialAdListener(listener), parameters.thirdPartyAdPlacementId, parameters.adUnitId)
    }

    override fun showInterstitialAd(parameters: MaxAdapterResponseParameters, activity: Activity?, listener: MaxInterstitialAdapterListener) {
        getEcaEventManager(activity).showInterstitialAd(InterstitialAdAdapterListener.getInterstitialAdListener(listener), parameters.thirdPartyAdPlacementId, parameters.adUnitId)
    }

    override fun loadRewardedAd(parameters: MaxAdapterResponseParameters, activity: Activity?, listener: MaxRewardedAdapterListener) {
        Logger2.d("customAdapter: ", "MAX Custom Adapter: loadRewardedAd ${parameters.thirdPartyAdPlacementId}")
        getEcaEventManager(activity).loadRewardedAd(MaxAdMobRewardedBridge.getRewardedAdListener(listener), parameters.thirdPartyAdPlacementId, parameters.adUnitId)
    }

    override fun showRewardedAd(parameters: MaxAdapterResponseParameters, activity: Activity?, listener: MaxRewardedAdapterListener) {
        getEcaEventManager(activity).showRewardedAd(MaxAdMobRewardedBridge.getRewardedAdListener(listener), parameters.thirdPartyAdPlacementId, parameters.adUnitId)
    }
}
