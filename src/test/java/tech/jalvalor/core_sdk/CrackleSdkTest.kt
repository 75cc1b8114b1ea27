package tech.jalvalor.core_sdk

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAdView
import resources.DrawableIds
import resources.ViewIds
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.ads.nativeads.CrackleGamNativeAdView
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import app.ads2.AdCacheManager
import app.ads2.CacheAd
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd
import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd
import tech.jalvalor.core_sdk.ads.CrackleRewardedAd
import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd
import tech.jalvalor.core_sdk.ads.CrackleRelativeAdView
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SdkConfig
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

/**
 * The host's part: the manifest meta-data, CrackleSdk.init from the Application, then the ad
 * classes. The SDK's servers are this machine's (meta-data "crackle_api_base").
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["crackletest.sdk"])
class CrackleSdkTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            requests.add(ex.requestMethod + " " + ex.requestURI)
            ex.sendResponseHeaders(500, -1)
            ex.close()
        }
        start()
    }

    @Before
    fun hostManifest() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData = Bundle().apply {
            putString("crackle_key", "s3=ca-app-pub-1~~~s5=mintegral-app")
            putString("crackle_api_base", "http://127.0.0.1:${server.address.port}")
        }
    }

    @After
    fun stop() {
        server.stop(0)
        // The SDK's state is process-wide: leave no SSP, config or cached ad to the next test.
        synchronized(AdCacheManager.cachedAds) { AdCacheManager.cachedAds.clear() }
        synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap.clear() }
        AdCacheManager.config = SdkConfig()
    }

    @Test
    fun initStartsTheSspsAndFetchesTheAdUnitMap() {
        CrackleSdk.init(app, onComplete = {})
        val deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60)
        while (System.currentTimeMillis() < deadline &&
            (requests.none { it.contains("getAppIdAdUnitsMap") } || !AdCacheManager.sspMap.keys.containsAll(listOf("3", "5")))
        ) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(AdCacheManager.sspMap.keys.containsAll(listOf("3", "5")))
        assertTrue(requests.any { it.startsWith("GET /user-module/v4/getAppIdAdUnitsMap?") && it.contains("appId=" + app.packageName) })
    }

    @Test
    fun interstitialAndBannerLoadThroughAdManagerAndTheInterstitialShows() {
        CrackleSdk.setupSsp(app, ads.crackle.AdMobAdapter2)
        AdCacheManager.config = SdkConfig(segments = mutableListOf(
            AdConfig2(appId = AdType.Interstitial2.label, placementId = "int-1", adUnitId = "/1/int", sspIds = listOf("3")),
            AdConfig2(appId = AdType.Banner2().label, placementId = "ban-1", adUnitId = "/1/ban", sspIds = listOf("3"))
        ))
        val events = mutableListOf<String>()
        val interstitial = CrackleInterstitialAd(app, "int-1").apply {
            adListener = object : CrackleAdListener {
                override fun onAdLoaded(eCpm: Double) { events += "loaded" }
                override fun onAdFailedToLoad(adsError: AdsError) { events += "failed" }
                override fun onAdDisplayed() { events += "displayed" }
                override fun onAdFailedToShow(adsError: AdsError) { events += "show failed" }
                override fun onAdClicked() { events += "clicked" }
                override fun onAdDismissed() { events += "dismissed" }
            }
        }
        val banner = CrackleAdView(app, listOf(AdType.Banner2()), "ban-1").apply {
            adListener = object : CrackleAdViewAdListener {
                override fun onAdLoaded(eCpm: Double) { events += "banner loaded" }
                override fun onAdFailedToLoad(adsError: AdsError) { events += "banner failed" }
                override fun onAdClicked() { events += "banner clicked" }
            }
        }

        interstitial.loadAd()
        banner.loadAd()
        idleUntil { interstitial.isReady() && banner.childCount > 0 }
        interstitial.showAd(Robolectric.buildActivity(Activity::class.java).setup().get())
        idleUntil { "dismissed" in events }

        assertEquals(listOf("loaded", "displayed", "dismissed"), events.filter { !it.startsWith("banner") })
        assertTrue("banner loaded" in events)
    }

    @Test
    fun rewardedWinsTheMintegralBidLoadsFromItsTokenAndRewards() {
        CrackleSdk.setupSsp(app, ads.crackle.CrackleBidAdapter)
        AdCacheManager.config = SdkConfig(segments = mutableListOf(
            AdConfig2(appId = AdType.Rewarded2.label, placementId = "rw-1", region = "placement~unit", sspIds = listOf("5"))
        ))
        val events = mutableListOf<String>()
        val rewarded = CrackleRewardedAd(app, "rw-1").apply {
            adListener = object : CrackleAdListener {
                override fun onAdLoaded(eCpm: Double) { events += "loaded" }
                override fun onAdFailedToLoad(adsError: AdsError) { events += "failed" }
                override fun onAdDisplayed() { events += "displayed" }
                override fun onAdFailedToShow(adsError: AdsError) { events += "show failed" }
                override fun onAdClicked() { events += "clicked" }
                override fun onAdDismissed() { events += "dismissed" }
            }
            rewardListener = object : CrackleUserRewardListener {
                override fun onUserRewarded(crackleReward: CrackleReward) { events += "rewarded ${crackleReward.amount}" }
            }
        }

        rewarded.loadAd()
        idleUntil { rewarded.isReady() }
        rewarded.showAd(Robolectric.buildActivity(Activity::class.java).setup().get())
        idleUntil { events.any { it.startsWith("rewarded") } }

        assertEquals(listOf("loaded", "displayed", "dismissed", "rewarded 1"), events)
    }

    @Test
    fun anExpiredCachedAdIsDroppedAndItsAdUnitRefilled() {
        CrackleSdk.setupSsp(app, ads.crackle.AdMobAdapter2)
        val unit = AdConfig2(appId = AdType.Interstitial2.label, placementId = "int-2", adUnitId = "/1/int2", sspIds = listOf("3"))
        AdCacheManager.config = SdkConfig(segments = mutableListOf(unit))
        val stale = CacheAd("3", unit, Any(), System.currentTimeMillis() - 1, CrackleAd(1.0, 0, 0), null)
        synchronized(AdCacheManager.cachedAds) { AdCacheManager.cachedAds.add(stale) }

        AdCacheManager.scheduleExpiry(app)
        idleUntil { synchronized(AdCacheManager.cachedAds) { AdCacheManager.cachedAds.any { it.adUnitInfo == unit && it !== stale } } }

        assertTrue(synchronized(AdCacheManager.cachedAds) { stale !in AdCacheManager.cachedAds })
    }

    @Test
    fun aNativeAdLoadsAndRendersIntoTheNativeBannerLayout() {
        CrackleSdk.setupSsp(app, ads.crackle.AdMobAdapter2)
        AdCacheManager.config = SdkConfig(segments = mutableListOf(
            AdConfig2(appId = AdType.NativeAd2.label, placementId = "nat-1", adUnitId = "/1/nat", sspIds = listOf("3"))
        ))
        CrackleGamNativeAdView.cacheNativeAd.clear()
        val loader = CrackleAdLoader(app, adUnitId = "nat-1")

        loader.loadAd()
        idleUntil { CrackleGamNativeAdView.cacheNativeAd.isNotEmpty() }
        val binder = CrackleNativeAdViewBinder.Builder(DrawableIds.nativeSmallLayoutId)
            .setHeadlineTextViewId(ViewIds.rowId)
            .setCallToActionButtonId(ViewIds.iconId)
            .build()
        val container = CrackleGamNativeAdView.showNativeAd(app, "response-1", binder)

        val adView = (container.getChildAt(0) as ViewGroup).getChildAt(0) as NativeAdView
        assertTrue(adView.nativeAd != null)
        assertTrue(adView.findViewById<View>(ViewIds.rowId) != null)
    }

    @Test
    fun rewardedInterstitialLoadsThroughAdManagerShowsAndRewards() {
        CrackleSdk.setupSsp(app, ads.crackle.AdMobAdapter2)
        AdCacheManager.config = SdkConfig(segments = mutableListOf(
            AdConfig2(appId = AdType.RI.label, placementId = "ri-1", adUnitId = "/1/ri", sspIds = listOf("3"))
        ))
        val events = mutableListOf<String>()
        val ad = CrackleRewardedInterstitialAd(app, "ri-1").apply {
            adListener = recorder(events)
            rewardListener = object : CrackleUserRewardListener {
                override fun onUserRewarded(crackleReward: CrackleReward) { events += "rewarded" }
            }
        }

        ad.loadAd()
        idleUntil { ad.isReady() }
        ad.showAd(Robolectric.buildActivity(Activity::class.java).setup().get())
        idleUntil { "dismissed" in events && "rewarded" in events }

        assertEquals(listOf("loaded", "displayed", "rewarded", "dismissed"), events)
    }

    @Test
    fun appOpenLoadsThroughAdManagerAndShows() {
        CrackleSdk.setupSsp(app, ads.crackle.AdMobAdapter2)
        AdCacheManager.config = SdkConfig(segments = mutableListOf(
            AdConfig2(appId = AdType.AO.label, placementId = "ao-1", adUnitId = "/1/ao", sspIds = listOf("3"))
        ))
        val events = mutableListOf<String>()
        val ad = CrackleAppOpenAd(app, "ao-1").apply { listener = recorder(events) }

        ad.loadAd()
        idleUntil { ad.isReady() }
        ad.showAd(Robolectric.buildActivity(Activity::class.java).setup().get())
        idleUntil { "dismissed" in events }

        assertEquals(listOf("loaded", "displayed", "dismissed"), events)
    }

    @Test
    fun unifiedBannerLoadsIntoTheRelativeAdView() {
        CrackleSdk.setupSsp(app, ads.crackle.AdMobAdapter2)
        AdCacheManager.config = SdkConfig(segments = mutableListOf(
            AdConfig2(appId = AdType.Unified().label, placementId = "uni-1", adUnitId = "/1/uni", sspIds = listOf("3"))
        ))
        val events = mutableListOf<String>()
        val view = CrackleRelativeAdView(app, listOf(AdType.Unified()), "uni-1").apply {
            adListener = object : CrackleAdViewAdListener {
                override fun onAdLoaded(eCpm: Double) { events += "loaded" }
                override fun onAdFailedToLoad(adsError: AdsError) { events += "failed" }
                override fun onAdClicked() { events += "clicked" }
            }
        }

        view.loadAd()
        idleUntil { "loaded" in events }

        assertTrue(view.getChildAt(0) is AdManagerAdView)
        assertEquals(listOf("loaded"), events)
    }

    private fun recorder(events: MutableList<String>) = object : CrackleAdListener {
        override fun onAdLoaded(eCpm: Double) { events += "loaded" }
        override fun onAdFailedToLoad(adsError: AdsError) { events += "failed" }
        override fun onAdDisplayed() { events += "displayed" }
        override fun onAdFailedToShow(adsError: AdsError) { events += "show failed" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdDismissed() { events += "dismissed" }
    }

    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60)
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }
}
