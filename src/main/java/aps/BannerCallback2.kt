/*
 * Finishes a banner load after the APS bid request completes. It attaches either the bid response
 * or the error to the MaxAdView as a local extra parameter and then loads it, so the banner loads
 * once whatever the bid outcome.
 */
package aps

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.applovin.mediation.ads.MaxAdView

import app.net2.Logger2

internal class BannerCallback2(private val view: MaxAdView) : DTBAdCallback {
    override fun onFailure(adError: AdError) {
        Logger2.d("BelvaVo:", "maxAPS: banner on fail ${adError}")
        Logger2.d("BelvaVo:", "maxAPS: banner on fail ${adError.message}")
        view.setLocalExtraParameter("amazon_ad_error", adError)
        view.loadAd()
    }

    override fun onSuccess(dtbAdResponse: DTBAdResponse) {
        Logger2.d("BelvaVo:", "maxAPS: banner on success ${dtbAdResponse}")
        view.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
        view.loadAd()
    }
}
