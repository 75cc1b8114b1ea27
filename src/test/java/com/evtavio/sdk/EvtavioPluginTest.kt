package com.evtavio.sdk

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.AdStatus
import com.evtavio.sdk.data.enums.BannerSize
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.BannerConfiguration
import com.evtavio.sdk.data.models.CountdownConfiguration
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.data.models.ReportAdConfiguration
import com.evtavio.sdk.data.models.SkippableBannerAdConfiguration
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Collections
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class EvtavioPluginTest {
    private val requests: MutableList<Pair<String, JSONObject?>> = Collections.synchronizedList(mutableListOf())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base get() = "http://127.0.0.1:${server.address.port}"
    private val events: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private fun png(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(32, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    private fun session() = JSONObject(
        """{"id":"session-1","configuration":{
        "endpoints":{"ad_tracking_enabled":"$base/ads","ad_tracking_disabled":"$base/ads-contextual",
          "error":"$base/errors","ad_report":"$base/report"},
        "headers":[],"ad_units":[{"id":"skippable_320x50","available":true,"caching_enabled":false,
          "ecpm":{"value":2.5,"currency":"USD"},"skippable":true}],
        "frequency_cap":{"duration":600000},"ad_cache":null,
        "labels":{"raise_volume_notice":"a","unmute_notice":"b","raise_volume_button":"c","close_ad_button":"d","report_ad_button":"e"},
        "regs":{"gdpr_applies":true,"coppa_applies":false},"om_impression_delay":400,"request_timeout":5000}}"""
    )

    private fun ad() = JSONObject(
        """{"id":"ad-1","audio_url":"$base/audio.mp3","duration":2000,
        "companion_banner":{"url":"$base/banner.png","mime_type":"image/png","markup":null},
        "ecpm":{"value":2.5,"currency":"USD"},"clickthrough_url":null}"""
    )

    init {
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            requests.add(ex.requestURI.path to (if (body.isEmpty()) null else JSONObject(body)))
            val (code, bytes) = when (ex.requestURI.path) {
                "/v1/session" -> 200 to session().toString().toByteArray()
                "/ads" -> 200 to ad().toString().toByteArray()
                "/banner.png" -> 200 to png()
                else -> 200 to "{\"id\":\"e\"}".toByteArray()
            }
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.write(bytes)
            ex.close()
        }
        server.start()
    }

    @After
    fun tearDown() {
        server.stop(0)
        System.clearProperty("evtavio.server")
    }

    private fun idleUntil(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!check()) {
            assertTrue("timed out waiting for $what: $events ${requests.map { it.first }}", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun initializeFetchesTheSessionThenPlaysTheAudioAdWithItsBanner() {
        System.setProperty("evtavio.server", "$base/")
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
            .putString("IABTCF_TCString", "TC-1").putInt("IABTCF_gdprApplies", 1).commit()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(activity.applicationContext, Uri.parse("$base/audio.mp3")),
            ShadowMediaPlayer.MediaInfo(2000, 0)
        )

        EvtavioPlugin.initialize(activity, "api-key", false, EvtavioConfig.Builder().sendGeoLocation(false).build())
        EvtavioPlugin.instance.setCallbacks(object : IEvtavioCallback {
            override fun onSDKInitialized(status: InitializationStatus) { events += "init $status" }
            override fun onAdDataAvailable(adData: EvtavioAdData) { events += "data ${adData.id} ${adData.adCompanionBanner?.mimeType}" }
            override fun onAdPaid(evtavioAdEcpm: EvtavioAdEcpm) { events += "paid ${evtavioAdEcpm.ecpm}" }
            override fun onAdClicked(adUnitId: String) { events += "clicked" }
            override fun onAdFailed(adUnitId: String, failureReason: FailureReason) { events += "failed $failureReason" }
            override fun onAdPlaybackPaused(pauseReason: PauseAdEnum) { events += "paused $pauseReason" }
            override fun onAdPlaybackStatusChanged(adUnit: EvtavioAdSequence?, status: AdPlaybackStatus) { events += "$status" }
        })
        idleUntil("init") { "init SUCCESS" in events }

        val session = requests.first { it.first == "/v1/session" }.second!!
        assertEquals("TC-1", session.getJSONObject("regs").getString("tc_string"))
        assertEquals(activity.packageName, session.getJSONObject("app").getString("package_id"))
        assertTrue(EvtavioPlugin.getInstance().isAdAvailable("skippable_320x50"))
        assertFalse(EvtavioPlugin.getInstance().isAdAvailable("other"))
        assertEquals(2.5f, EvtavioPlugin.instance.getAdEcpm("skippable_320x50").value)

        val container = FrameLayout(activity)
        val skip = TextView(activity)
        val config = SkippableBannerAdConfiguration(
            BannerConfiguration(BannerSize.MOBILE_LEADERBOARD, container),
            CountdownConfiguration(TextView(activity), ProgressBar(activity)),
            ReportAdConfiguration(ImageView(activity), Button(activity)),
            skip, Button(activity), Button(activity)
        )
        EvtavioPlugin.instance.playAd(config, "skippable_320x50", Moment("0-1-0"))
        idleUntil("banner and start") { "STARTED" in events && (container.getChildAt(0) as? ImageView)?.drawable != null }
        val adRequest = requests.first { it.first == "/ads" }.second!!
        assertEquals("session-1", adRequest.getString("session_id"))
        assertEquals("MOBILE_LEADERBOARD", adRequest.getJSONObject("impression").getJSONObject("creative").getString("banner_size"))
        assertEquals(AdStatus.PLAYING, EvtavioPlugin.instance.getAdStatus())
        // One ad per unit in the frequency-cap window.
        assertFalse(EvtavioPlugin.instance.isAdAvailable("skippable_320x50"))

        EvtavioPlugin.instance.pauseLifeCycle()
        EvtavioPlugin.instance.resumeLifeCycle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        idleUntil("finish") { "FINISHED" in events }
        assertEquals(
            listOf("init SUCCESS", "data ad-1 image/png", "STARTED", "paid 2.5", "paused AppInBackground", "PAUSED", "RESUMED", "FINISHED"),
            events.toList()
        )
        assertEquals(AdStatus.IDLE, EvtavioPlugin.instance.getAdStatus())
    }
}
