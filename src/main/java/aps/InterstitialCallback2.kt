/*
 * Completes an interstitial load after its APS bid request. It stores the bid response or the
 * error on the MaxInterstitialAd as a local extra parameter and then calls loadAd, so the ad is
 * loaded once per bid request whether the bid succeeds or fails.
 */
package aps

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.applovin.mediation.ads.MaxInterstitialAd

import app.net2.Logger2

internal class InterstitialCallback2(private val ad: MaxInterstitialAd) : DTBAdCallback {
    override fun onFailure(adError: AdError) {
        Logger2.d("BelvaVo:", "maxAPS: interstitial on fail ${adError}")
        Logger2.d("BelvaVo:", "maxAPS: interstitial on fail ${adError.message}")
        ad.setLocalExtraParameter("amazon_ad_error", adError)
        ad.loadAd()
    }

    override fun onSuccess(dtbAdResponse: DTBAdResponse) {
        Logger2.d("BelvaVo:", "maxAPS: interstitial on success ${dtbAdResponse}")
        ad.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
        ad.loadAd()
    }
}
