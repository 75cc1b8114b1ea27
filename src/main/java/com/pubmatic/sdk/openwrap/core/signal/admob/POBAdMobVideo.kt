/*
 * Serializes an AdMob video impression into an RTB video JSON object. Width and height come from
 * the ad size, and a companion banner of the same size is attached. Protocols, mimes, delivery and
 * companion types come from POBVideo's shared lists, and bitrate range, playback end and start
 * delay are fixed values. Interstitial placement adds a full-screen position on both the video and
 * its companion.
 */
package com.pubmatic.sdk.openwrap.core.signal.admob

import com.pubmatic.sdk.common.POBAdSize
import com.pubmatic.sdk.openwrap.core.POBBanner
import com.pubmatic.sdk.openwrap.core.POBRequest
import com.pubmatic.sdk.openwrap.core.POBVideo
import org.json.JSONArray
import org.json.JSONObject

class POBAdMobVideo(val placement: POBVideo.Placement,
                    val plcmt: POBVideo.Plcmt,
                    linearity: POBVideo.Linearity,
                    adSize: POBAdSize
) : POBVideo(placement, plcmt, linearity, adSize) {

    override fun getRTBJson(): JSONObject {
        val objVideo = JSONObject().apply {
            put("w", adSize.adWidth) //video width
            put("h", adSize.adHeight) //video height
            // The companion is built only when companionAds is still null and is then stored in
            // that field, so later calls reuse it unchanged.
            if (companionAds == null) {
                val banner = POBBanner(adSize)
                 if (placement == POBVideo.Placement.INTERSTITIAL) {
                     banner.adPosition = POBRequest.AdPosition.FULL_SCREEN
                 } else banner.adPosition = null
                 companionAds = JSONArray(arrayOf(banner.getRTBJson(HashSet(), true)))
             }
             put("companionad", companionAds)
            if (placement == POBVideo.Placement.INTERSTITIAL) {
                put("pos", POBRequest.AdPosition.FULL_SCREEN.value)
            }
            put("protocols", JSONArray(POBVideo.PROTOCOLS))
            put("mimes", JSONArray(POBVideo.MIMES))
            put("linearity", linearity.value)
            put("boxingallowed", 1) // 0: No, 1: Yes
            put("delivery", JSONArray(POBVideo.DELIVERY))
            put("companiontype", JSONArray(POBVideo.COMPANION_TYPE))
            put("placement", placement.value)
            put("plcmt", plcmt.value)
            put("minbitrate", 250)
            put("maxbitrate", 5000)
            put("playbackend", 1)
            put("startdelay", 0)
            // The api list is added only when supportedAPIs is non-empty, so an empty list leaves
            // the key out.
            val supportedAPI = supportedAPIs
            if (supportedAPI.isNotEmpty()) {
                put("api", JSONArray(supportedAPI))
            }
        }
        return objVideo
    }
}
