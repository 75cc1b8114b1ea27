/*
 * Builds a bid signal string for one ad format from the given config. A rewarded format sets both
 * flags on the ALMAX impression, and an interstitial sets only the second. The impression then
 * gets banner and/or video objects that match the format. It is wrapped into a request by
 * POBBidderRequestFactory and passed, with device info, to POBALMAXSignalBuilder. The impression
 * must be fully set up before the request is created, because the request is made from it.
 */
package com.pubmatic.sdk.openwrap.core.signal

import android.content.Context
import com.pubmatic.sdk.common.POBAdFormat
import com.pubmatic.sdk.common.POBAdSize
import com.pubmatic.sdk.common.POBInstanceProvider
import com.pubmatic.sdk.common.utility.POBUtils
import com.pubmatic.sdk.openwrap.core.POBBanner
import com.pubmatic.sdk.openwrap.core.POBImpression
import com.pubmatic.sdk.openwrap.core.POBRequest
import com.pubmatic.sdk.openwrap.core.POBVideo

class POBALMAXSignalGenerator : POBSignalGeneration {

    override fun generateSignal(context: Context, config: POBSignalConfig): String {
        val isRewarded = config.adFormat == POBAdFormat.REWARDEDAD
        val isInterstitialOrRewarded = config.adFormat == POBAdFormat.INTERSTITIAL || config.adFormat == POBAdFormat.REWARDEDAD

        val impression: POBImpression = POBALMAXImpression(isRewarded, isInterstitialOrRewarded).apply {
            // The GPID is set only when the config carries one; otherwise the impression is left
            // without it.
            config.gpid?.let { gpid ->
                this.setGpid(gpid)
            }
        }

        when (config.adFormat) {
            POBAdFormat.BANNER -> {
                impression.setBanner(POBBanner())
            }
            POBAdFormat.MREC -> {
                // MREC asks for both a display banner and an in-banner linear video at a fixed
                // 300x250.
                impression.setBanner(POBBanner())
                impression.setVideo(POBALMAXVideo(POBVideo.Placement.IN_BANNER, POBVideo.Plcmt.STANDALONE, POBVideo.Linearity.LINEAR, POBAdSize.BANNER_SIZE_300x250))
            }
            POBAdFormat.INTERSTITIAL -> {
                // The full-screen size is read through the application context, and the same size
                // is used for the video object.
                val adSize = POBUtils.getInterstitialAdSize(context.applicationContext)
                impression.apply {
                    setAdPosition(POBRequest.AdPosition.FULL_SCREEN)
                    setBanner(POBBanner())
                    setVideo(POBALMAXVideo(POBVideo.Placement.INTERSTITIAL, POBVideo.Plcmt.INTERSTITIAL, POBVideo.Linearity.LINEAR, adSize))
                }
            }

            // Unlike interstitial, rewarded adds no banner, so only video is offered at
            // full-screen position.
            POBAdFormat.REWARDEDAD -> {
                val adSize = POBUtils.getInterstitialAdSize(context.applicationContext)
                impression.apply {
                    setAdPosition(POBRequest.AdPosition.FULL_SCREEN)
                    setVideo(POBALMAXVideo(POBVideo.Placement.INTERSTITIAL, POBVideo.Plcmt.INTERSTITIAL, POBVideo.Linearity.LINEAR, adSize))
                }
            }

            else -> {
            }
        }

        val builder = POBALMAXSignalBuilder(context);
        // getRequest can return null, and that value is passed to the builder unchecked.
        builder.setRequest(POBBidderRequestFactory.getRequest(config.adFormat, impression))
        builder.setDeviceInfo(POBInstanceProvider.getDeviceInfo(context))
        return builder.build()
    }
}
