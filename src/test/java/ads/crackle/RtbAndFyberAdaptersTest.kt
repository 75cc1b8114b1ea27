package ads.crackle

import android.Manifest
import android.app.Activity
import android.os.Looper
import app.ads2.AdCacheManager
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.CrackleSdk
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SdkConfig
import tech.jalvalor.core_sdk.core.SdkConfig4
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.FakeAdServer
import tech.jalvalor.cracklertbsdk.vast.ShowInterstitial

/**
 * The SSP adapters "10" (the RTB SDK) and "6" (DT Exchange) driven by the SDK's own ad classes. The SDKs' state
 * (ad cache, SSPs, the RTB SDK) is process-wide: a sandbox of its own, as a new process.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["crackletest.adapters"])
class RtbAndFyberAdaptersTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server = FakeAdServer()
    private val events = mutableListOf<String>()

    @After
    fun stop() {
        server.close()
        System.clearProperty("cracklertb.server")
    }

    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60)
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(events.toString(), condition())
    }

    private fun listener(prefix: String = "") = object : CrackleAdListener {
        override fun onAdLoaded(eCpm: Double) { events += "${prefix}loaded" }
        override fun onAdFailedToLoad(adsError: AdsError) { events += "${prefix}failed" }
        override fun onAdDisplayed() { events += "${prefix}displayed" }
        override fun onAdFailedToShow(adsError: AdsError) { events += "${prefix}show failed" }
        override fun onAdClicked() { events += "${prefix}clicked" }
        override fun onAdDismissed() { events += "${prefix}dismissed" }
    }

    @Test
    fun rtbAdapterIsRegisteredAndServesBannerAndInterstitialThroughTheRtbSdk() {
        assertTrue(SspManager.sspMap["10"] === RtbSspAdapter)
        System.setProperty("cracklertb.server", server.base)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        CrackleSdk.setupSsp(app, RtbSspAdapter)
        var initialized = CrackleRtbSdk.initialized
        RtbSspAdapter.init(app, "", SdkConfig4()) { initialized = true }
        idleUntil { initialized }

        server.bids["BANNER"] = 200 to server.bidResponse(1.2, "<html><body>banner</body></html>", 320, 50)
        server.bids["INTERSTITIAL"] = 200 to server.bidResponse(
            3.0,
            """<VAST version="3.0"><Ad id="a"><InLine><AdSystem>S</AdSystem><AdTitle>T</AdTitle>
            <Creatives><Creative><Linear><Duration>00:00:15</Duration>
            <TrackingEvents><Tracking event="closeLinear"><![CDATA[${server.base}/t/close]]></Tracking></TrackingEvents>
            <MediaFiles><MediaFile type="video/mp4" width="640" height="360"><![CDATA[${server.base}/ad.mp4]]></MediaFile></MediaFiles>
            </Linear></Creative></Creatives></InLine></Ad></VAST>"""
        )
        AdCacheManager.config = SdkConfig(segments = mutableListOf(
            AdConfig2(appId = AdType.Interstitial2.label, placementId = "rtb-int", sspIds = listOf("10")),
            AdConfig2(appId = AdType.Banner2().label, placementId = "rtb-ban", sspIds = listOf("10"))
        ))
        val interstitial = CrackleInterstitialAd(app, "rtb-int").apply { adListener = listener() }
        val banner = CrackleAdView(app, listOf(AdType.Banner2()), "rtb-ban").apply {
            adListener = object : CrackleAdViewAdListener {
                override fun onAdLoaded(eCpm: Double) { events += "banner loaded" }
                override fun onAdFailedToLoad(adsError: AdsError) { events += "banner failed" }
                override fun onAdClicked() { events += "banner clicked" }
            }
        }

        interstitial.loadAd()
        banner.loadAd()
        idleUntil { interstitial.isReady() && "banner loaded" in events }
        assertEquals(setOf("INTERSTITIAL", "BANNER"), server.bidRequests.map { it.first }.toSet())

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        interstitial.showAd(host)
        idleUntil { shadowOf(host).peekNextStartedActivity() != null }
        val screen = Robolectric.buildActivity(ShowInterstitial::class.java, shadowOf(host).nextStartedActivity).setup().get()
        screen.trackImpression()
        screen.trackStart(15.0)
        screen.handleCustomClose()
        idleUntil { "dismissed" in events }

        assertEquals(listOf("loaded", "displayed", "dismissed"), events.filter { !it.startsWith("banner") })
        assertTrue(server.awaitHit("/t/close"))
    }

    @Test
    fun fyberAdapterPicksTheSpotByPriceAndShowsTheRewardedAd() {
        assertTrue(SspManager.sspMap["6"] === FyberSspAdapter)
        CrackleSdk.setupSsp(app, FyberSspAdapter)
        var initialized = false
        FyberSspAdapter.init(app, "", SdkConfig4(appId = "fyber-app")) { initialized = true }
        idleUntil { initialized }
        AdCacheManager.config = SdkConfig(segments = mutableListOf(
            AdConfig2(appId = AdType.Rewarded2.label, placementId = "fy-rw", network = "spot-low,spot-high",
                ssp6Multiplier = 100, sspIds = listOf("6"))
        ))
        val rewarded = CrackleRewardedAd(app, "fy-rw").apply {
            adListener = listener()
            rewardListener = object : CrackleUserRewardListener {
                override fun onUserRewarded(crackleReward: CrackleReward) { events += "rewarded ${crackleReward.amount}" }
            }
        }

        rewarded.loadAd()
        idleUntil { rewarded.isReady() }
        rewarded.showAd(Robolectric.buildActivity(Activity::class.java).setup().get())
        idleUntil { "dismissed" in events }
        // The adapter reports the display 200 ms after show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        assertEquals("loaded", events.first())
        assertEquals(setOf("loaded", "displayed", "rewarded 1", "dismissed"), events.toSet())
    }

    @Test
    fun fyberWaterfallStepsThroughTheSpotsByPrice() {
        val picked = mutableListOf<Pair<String, Double>>()
        for (cpm in listOf(0.5, 1.5, 9.0)) {
            FyberSspAdapter.requestWaterfall("a,b,c", cpm, 100, null, null) { id, floor -> picked += id to floor }
        }
        idleUntil { picked.size == 3 }
        assertEquals(listOf("a" to 1.0, "b" to 2.0, "c" to 3.0), picked.sortedBy { it.first })
    }
}
