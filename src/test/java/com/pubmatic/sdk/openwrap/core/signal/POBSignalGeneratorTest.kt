package com.pubmatic.sdk.openwrap.core.signal

import com.pubmatic.sdk.common.POBAdFormat
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 21: the OpenWrap signal builders, called the way the PubMatic SDK calls them for MAX and AdMob. */
@RunWith(RobolectricTestRunner::class)
class POBSignalGeneratorTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun imp(host: POBBiddingHost, format: POBAdFormat, gpid: String? = null): JSONObject {
        val signal = POBSignalGenerator.generateSignal(context, host, POBSignalConfig(format, gpid))
        return JSONObject(signal).getJSONArray("imp").getJSONObject(0)
    }

    @Test
    fun maxSignalsFollowTheFormat() {
        val rewarded = imp(POBBiddingHost.ALMAX, POBAdFormat.REWARDEDAD, "/123/rv")
        assertFalse(rewarded.has("banner"))
        assertEquals(5, rewarded.getJSONObject("video").getInt("placement"))
        assertEquals(1, rewarded.getInt("instl"))
        assertEquals("/123/rv", rewarded.getJSONObject("ext").getString("gpid"))
        assertEquals(1, rewarded.getJSONObject("ext").getInt("reward"))

        val mrec = imp(POBBiddingHost.ALMAX, POBAdFormat.MREC)
        assertTrue(mrec.has("banner"))
        assertEquals(300, mrec.getJSONObject("video").getInt("w"))
        assertEquals(250, mrec.getJSONObject("video").getInt("h"))
        assertEquals(0, mrec.getInt("instl"))
    }

    @Test
    fun adMobSignalsUseTheAdMobVideoAndNative() {
        val interstitial = imp(POBBiddingHost.ADMOB, POBAdFormat.INTERSTITIAL)
        val video = interstitial.getJSONObject("video")
        // POBAdMobVideo: a full-screen companion and "pos" for interstitial placement.
        assertEquals(1, video.getJSONArray("companionad").length())
        assertTrue(video.has("pos"))
        assertEquals(5000, video.getInt("maxbitrate"))

        val native = imp(POBBiddingHost.ADMOB, POBAdFormat.NATIVE).getJSONObject("native")
        assertEquals("1.2", native.getString("ver"))
        val assets = JSONObject(native.getString("request")).getJSONArray("assets")
        assertEquals(8, assets.length())
    }
}
