package tech.jalvalor.cracklertbsdk

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.preference.PreferenceManager
import com.iab.omid.library.crackletech.Omid
import java.util.Collections
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbInterstitialAd
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbRewardedAd
import tech.jalvalor.cracklertbsdk.data.AdData
import tech.jalvalor.cracklertbsdk.data.AdDataInterstitial
import tech.jalvalor.cracklertbsdk.data.AdDataRewarded
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.error.AdError
import tech.jalvalor.cracklertbsdk.format.AdSize
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbBannerViewListener
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbInterstitialAdListener
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbRewardedAdListener
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbSdkInitListener
import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial
import tech.jalvalor.cracklertbsdk.vast.ShowRewarded

/**
 * The RTB SDK is process-wide (init once, consent read at init): its own sandbox, as a new process, so that no other
 * class has started it first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["crackletest.rtbsdk"])
class CrackleRtbSdkTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: FakeAdServer
    private val events: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun await(latch: CountDownLatch) = assertTrue(FakeAdServer.await(latch) { idle() })

    @Before
    fun setUp() {
        server = FakeAdServer()
        // A normal permission: the device grants it at install.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        System.setProperty("cracklertb.server", server.base)
        if (!CrackleRtbSdk.initialized) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("IABTCF_TCString", "TC-STRING").putInt("IABTCF_gdprApplies", 1).commit()
            val initialized = CountDownLatch(1)
            CrackleRtbSdk.init(app, "app-1", object : CrackleRtbSdkInitListener {
                override fun onInitializationComplete() = initialized.countDown()
            })
            await(initialized)
        }
        idle()
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("cracklertb.server")
    }

    private fun wrapperVast(next: String) = """<VAST version="3.0"><Ad id="w1"><Wrapper><AdSystem>W</AdSystem>
        <VASTAdTagURI><![CDATA[$next]]></VASTAdTagURI>
        <Impression><![CDATA[${server.base}/vimp/wrapper]]></Impression>
        <Creatives><Creative><Linear><TrackingEvents>
        <Tracking event="firstQuartile"><![CDATA[${server.base}/t/q1-wrapper]]></Tracking>
        </TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>"""

    private fun inlineVast() = """<VAST version="3.0"><Ad id="a1"><InLine><AdSystem>S</AdSystem><AdTitle>T</AdTitle>
        <Impression id="i"><![CDATA[${server.base}/vimp/inline]]></Impression>
        <Error><![CDATA[${server.base}/err?c=[ERRORCODE]]]></Error>
        <Creatives><Creative><Linear skipoffset="00:00:05"><Duration>00:00:20</Duration>
        <TrackingEvents>
        <Tracking event="start"><![CDATA[${server.base}/t/start]]></Tracking>
        <Tracking event="firstQuartile"><![CDATA[${server.base}/t/q1]]></Tracking>
        <Tracking event="complete"><![CDATA[${server.base}/t/complete]]></Tracking>
        <Tracking event="closeLinear"><![CDATA[${server.base}/t/close]]></Tracking>
        <Tracking event="resume"><![CDATA[${server.base}/t/resume]]></Tracking>
        </TrackingEvents>
        <VideoClicks><ClickThrough><![CDATA[https://advertiser.example/landing]]></ClickThrough></VideoClicks>
        <MediaFiles><MediaFile delivery="progressive" type="video/mp4" width="640" height="360" bitrate="800">
        <![CDATA[${server.base}/media/ad.mp4]]></MediaFile></MediaFiles>
        </Linear></Creative></Creatives></InLine></Ad></VAST>"""

    @Test
    fun initTakesTheSessionThenBannerBidsShowsAndCountsOneImpression() {
        assertTrue(Omid.isActive())
        server.bids["BANNER"] = 200 to server.bidResponse(1.5, "<html><body>ad</body></html>", 320, 50)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val banner = CrackleRtbBannerView("banner-unit", activity)
        activity.setContentView(banner)
        val loaded = CountDownLatch(1)
        var loadedData: AdData? = null
        banner.setListener(object : CrackleRtbBannerViewListener {
            override fun onAdLoadSucceeded(data: AdData) { events += "loaded"; loadedData = data; loaded.countDown() }
            override fun onAdLoadFailed(error: AdError) { events += "failed $error" }
            override fun onAdDisplayed() { events += "displayed" }
            override fun onAdFailedToDisplay() { events += "displayFailed" }
            override fun onAdClicked() { events += "clicked" }
            override fun onAdImpression() { events += "impression" }
            override fun onAdDismissed() { events += "dismissed" }
        })
        banner.setSize(listOf(AdSize.BANNER, AdSize.CUSTOM_BANNER(300, 50)))
        banner.load(2.0)
        await(loaded)
        assertEquals(AdData(1.5, "USD", 320, 50), loadedData)

        val (format, request) = server.bidRequests.single()
        assertEquals("BANNER", format)
        assertEquals("banner-unit", request.getJSONObject("imp").getString("placementId"))
        assertEquals(2.0, request.getJSONObject("imp").getDouble("bidFloor"), 0.0)
        assertEquals(2, request.getJSONObject("imp").getJSONObject("banner").getJSONArray("format").length())
        assertEquals("TC-STRING", request.getJSONObject("user").getString("consent"))
        assertEquals(1, request.getJSONObject("regs").getInt("gdpr"))
        assertEquals("app-1", request.getJSONObject("app").getString("id"))
        assertEquals("Android", request.getJSONObject("device").getString("os"))

        // The page finishes loading once the banner is on screen; the impression counts once.
        val mraid = banner.mraidView!!
        idle()
        shadowOf(mraid.webView).webViewClient.onPageFinished(mraid.webView, "about:blank")
        idle()
        assertTrue(server.awaitHit("/imp"))
        idle()
        assertEquals(listOf("displayed", "impression", "loaded"), events.sorted())
        assertEquals(1, server.hits.count { it == "/imp" })

        // Links the creative opens go to the browser only after the user has touched the ad.
        val client = shadowOf(mraid.webView).webViewClient
        client.shouldOverrideUrlLoading(mraid.webView, "https://advertiser.example/landing")
        idle()
        assertEquals(null, shadowOf(app).nextStartedActivity)
        mraid.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        client.shouldOverrideUrlLoading(mraid.webView, "https://advertiser.example/landing")
        idle()
        assertEquals("https://advertiser.example/landing", shadowOf(app).nextStartedActivity.dataString)
        assertTrue(server.awaitHit("/click"))
        assertTrue("clicked" in events)
    }

    @Test
    fun interstitialFollowsTheVastWrapperAndShowFiresTheMergedTrackers() {
        server.vast["inline"] = inlineVast()
        server.bids["INTERSTITIAL"] = 200 to server.bidResponse(3.0, wrapperVast("${server.base}/vast/inline"))
        val ad = CrackleRtbInterstitialAd("inter-unit")
        val loaded = CountDownLatch(1)
        ad.setListener(object : CrackleRtbInterstitialAdListener {
            override fun onAdLoadSucceeded(interstitialAdData: AdDataInterstitial) {
                events += "loaded ${interstitialAdData.cpm}"; loaded.countDown()
            }
            override fun onAdLoadFailed(adError: AdError) { events += "failed $adError" }
            override fun onAdDisplayed() { events += "displayed" }
            override fun onAdFailedToDisplay() { events += "displayFailed" }
            override fun onAdDismissed() { events += "dismissed" }
            override fun onAdClicked() { events += "clicked" }
            override fun onAdImpression() { events += "impression" }
            override fun onAdHidden() { events += "hidden" }
        })
        ad.load(1.0)
        await(loaded)
        assertTrue(ad.isReady())

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ad.show(host)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(ShowInterstitial::class.java.name, intent.component!!.className)
        assertFalse(ad.isReady())
        val screen = Robolectric.buildActivity(ShowInterstitial::class.java, intent).setup().get()
        assertEquals(listOf("${server.base}/media/ad.mp4"), screen.vastAd!!.linear!!.mediaFiles.map { it.url })
        screen.trackImpression()
        screen.trackStart(20.0)
        screen.trackFirstQuartile()
        screen.handleCustomClose()
        idle()
        for (hit in listOf("/imp", "/vimp/wrapper", "/vimp/inline", "/t/start", "/t/q1-wrapper", "/t/q1", "/t/close")) {
            assertTrue("$hit ${server.hits} $events", server.awaitHit(hit))
        }
        assertEquals(listOf("loaded 3.0", "impression", "displayed", "dismissed"), events.toList())
        assertTrue(screen.isFinishing)
        // Opening the screen is no resume: nothing was paused.
        assertFalse("/t/resume" in server.hits)
    }

    @Test
    fun rewardedVideoGrantsTheRewardOnlyWhenItCompletes() {
        server.bids["REWARDED"] = 200 to server.bidResponse(4.0, inlineVast())
        val ad = CrackleRtbRewardedAd("rewarded-unit")
        val loaded = CountDownLatch(1)
        ad.setListener(object : CrackleRtbRewardedAdListener {
            override fun onAdLoadSucceeded(data: AdDataRewarded) { events += "loaded ${data.cpm}"; loaded.countDown() }
            override fun onAdLoadFailed(error: AdError) { events += "failed $error" }
            override fun onAdDisplayed() { events += "displayed" }
            override fun onAdFailedToDisplay() { events += "displayFailed" }
            override fun onAdImpression() { events += "impression" }
            override fun onAdHidden() { events += "hidden" }
            override fun onAdDismissed() { events += "dismissed" }
            override fun onUserRewarded(rwd: CrackleReward) { events += "rewarded ${rwd.amount}" }
            override fun onAdClicked() { events += "clicked" }
        })
        ad.load(1.0)
        await(loaded)

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ad.show(host)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(ShowRewarded::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(ShowRewarded::class.java, intent).setup().get()
        screen.trackImpression()
        screen.trackStart(20.0)
        screen.handleClickSkip()
        screen.trackCompleteVideo()
        screen.handleCustomClose()
        idle()
        assertTrue("${server.hits} $events", server.awaitHit("/t/complete"))
        assertTrue(server.awaitHit("/t/close"))
        assertEquals(
            listOf("loaded 4.0", "impression", "displayed", "rewarded 1", "dismissed"),
            events.toList()
        )
        assertFalse(ad.isShowing)
        assertFalse("/t/resume" in server.hits)
    }

    @Test
    fun aVideoOfAnUnsupportedTypeClosesTheAdScreen() {
        val adm = server.bidResponse(1.0, inlineVast().replace("video/mp4", "video/ogg"))
        server.bids["INTERSTITIAL"] = 200 to adm
        server.bids["REWARDED"] = 200 to adm
        val interstitial = CrackleRtbInterstitialAd("inter-unit")
        val rewarded = CrackleRtbRewardedAd("rewarded-unit")
        val loaded = CountDownLatch(2)
        interstitial.setListener(object : CrackleRtbInterstitialAdListener {
            override fun onAdLoadSucceeded(interstitialAdData: AdDataInterstitial) = loaded.countDown()
            override fun onAdLoadFailed(adError: AdError) {}
            override fun onAdDisplayed() {}
            override fun onAdFailedToDisplay() {}
            override fun onAdDismissed() {}
            override fun onAdClicked() {}
            override fun onAdImpression() {}
            override fun onAdHidden() {}
        })
        rewarded.setListener(object : CrackleRtbRewardedAdListener {
            override fun onAdLoadSucceeded(data: AdDataRewarded) = loaded.countDown()
            override fun onAdLoadFailed(error: AdError) {}
            override fun onAdDisplayed() {}
            override fun onAdFailedToDisplay() {}
            override fun onAdImpression() {}
            override fun onAdHidden() {}
            override fun onAdDismissed() {}
            override fun onUserRewarded(rwd: CrackleReward) {}
            override fun onAdClicked() {}
        })
        interstitial.load(1.0)
        rewarded.load(1.0)
        await(loaded)

        // With no page to play, the screen (whose back button does nothing) closes itself.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        interstitial.show(host)
        assertTrue(Robolectric.buildActivity(ShowInterstitial::class.java, shadowOf(host).nextStartedActivity).setup().get()
            .isFinishing)
        rewarded.show(host)
        assertTrue(Robolectric.buildActivity(ShowRewarded::class.java, shadowOf(host).nextStartedActivity).setup().get()
            .isFinishing)
    }

    @Test
    fun bidFailuresAndMissingMediaReachTheLoadListener() {
        val failures = Collections.synchronizedList(mutableListOf<AdError>())
        val done = CountDownLatch(3)
        fun interstitial() = CrackleRtbInterstitialAd("unit").apply {
            setListener(object : CrackleRtbInterstitialAdListener {
                override fun onAdLoadSucceeded(interstitialAdData: AdDataInterstitial) { done.countDown() }
                override fun onAdLoadFailed(adError: AdError) { failures += adError; done.countDown() }
                override fun onAdDisplayed() {}
                override fun onAdFailedToDisplay() {}
                override fun onAdDismissed() {}
                override fun onAdClicked() {}
                override fun onAdImpression() {}
                override fun onAdHidden() {}
            })
        }
        fun awaitFailures(n: Int) {
            val end = System.currentTimeMillis() + 60_000
            while (failures.size < n && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        }
        // No fill.
        interstitial().load(1.0)
        awaitFailures(1)
        // A server error keeps its status.
        server.bids["INTERSTITIAL"] = 500 to null
        interstitial().load(1.0)
        awaitFailures(2)
        // VAST without a media file fails with 401 and fires the error URL with that code.
        server.bids["INTERSTITIAL"] = 200 to server.bidResponse(
            1.0, inlineVast().replace(Regex("<MediaFiles>.*</MediaFiles>", RegexOption.DOT_MATCHES_ALL), "<MediaFiles></MediaFiles>")
        )
        interstitial().load(1.0)
        await(done)
        assertEquals(
            listOf(AdError(204, "Bid failed : NO_FILL"), AdError(500, "Bid failed : Internal Server Error"), AdError(401, "No media file")),
            failures.toList()
        )
        assertTrue(server.awaitHit("/err?c=401"))
    }
}
