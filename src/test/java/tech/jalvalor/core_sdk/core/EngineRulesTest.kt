package tech.jalvalor.core_sdk.core

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.app.Activity
import app.ads2.FrequencyCapper
import app.ads2.SspFloorPrice
import app.ads2.isSspAllowed
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAdViewBinder
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener
import tech.jalvalor.core_sdk.ssp.SSP

@RunWith(RobolectricTestRunner::class)
class EngineRulesTest {

    @Test
    fun frequencyCapHoldsRequestsBackOnceTheWindowIsFull() {
        val unit = AdConfig2(placementId = "capped", refreshInterval = 2, priority = 60)
        FrequencyCapper.capRecords = SegmentList()
        val errors = mutableListOf<AdsError>()
        val listener = object : CrackleAdViewAdListener {
            override fun onAdLoaded(eCpm: Double) {}
            override fun onAdFailedToLoad(adsError: AdsError) { errors += adsError }
            override fun onAdClicked() {}
        }
        var ran = 0
        repeat(3) {
            FrequencyCapper.checkFrequencyCap(unit, listener, null, true, AtomicBoolean(false), {}) { ran++ }
            FrequencyCapper.updateFrequencyCap(unit)
        }
        assertEquals(2, ran)
        assertEquals(listOf(AdErrorFactory.frequencyCappingReached), errors)
    }

    @Test
    fun sspFloorAllowsOnlyAsManyCentsAsItsIdsTimesTheMultiplier() {
        val unit = AdConfig2(adFormat = "a,b,c", limit = 3)
        assertTrue(isSspAllowed(unit, "1", 0.09))
        assertFalse(isSspAllowed(unit, "1", 0.10))
        assertTrue(isSspAllowed(unit, "3", 100.0))
    }

    @Test
    fun bidRoundDeliversTheHighestBidAndKeepsTheOtherForItsSsp() {
        val context = RuntimeEnvironment.getApplication()
        val unit = AdConfig2(placementId = "bid-unit", adFormat = "a", adUnitId = "x")
        BidManager2.cacheBidSet.clear()
        val low = BiddingSsp("1", 1.0)
        val high = BiddingSsp("3", 2.5)
        val won = mutableListOf<AdCandidate>()
        BidManager2.requestBids(context, mutableListOf(SspFloorPrice(low, 0.0), SspFloorPrice(high, 0.0)), unit, false, {}) { won += it }
        assertEquals(listOf("3"), won.map { it.network })
        assertEquals(listOf("1"), BidManager2.cacheBidSet.map { it.network })

        // The kept bid answers for its SSP in the next round, without asking it again.
        won.clear()
        BidManager2.requestBids(context, mutableListOf(SspFloorPrice(low, 0.0)), unit, false, {}) { won += it }
        assertEquals(listOf(1.0), won.map { it.price })
        assertEquals(1, low.asked)
        BidManager2.cacheBidSet.clear()
    }

    /** An SSP that answers every bid request at once with its own price. */
    private class BiddingSsp(private val id: String, private val price: Double) : SSP {
        var asked = 0
        override fun getName() = id
        override fun getBid(context: Context, adUnitId: String, adFormat: AdType, floorPrice: Double, enableRefresh: Boolean, crackleAdId: String, bidCallback: BidCallback) {
            asked++
            bidCallback.onBidReceived(Bid(price, System.currentTimeMillis() + 60_000, id, "token-$id", crackleAdId, true))
        }
        override fun isBannerAdSupported(adFormat: AdType) = true
        override fun isInterstitialSupported() = true
        override fun isRewardedSupported() = true
        override fun isRewardedInterstitialSupported() = true
        override fun isNativeAdSupported() = true
        override fun isAppOpenSupported() = true
        override fun isDefaultAdUnitExists() = false
        override fun isBidSupported() = true
        override fun canSetFloorPrice() = false
        override fun isCachingSupported() = true
        override fun registerWebView(webView: WebView) {}
        override fun init(context: Context, appKey: String, initializationInfo: SdkConfig4, initComplete: () -> Unit) {}
        override fun loadBannerAd(context: Context, adUnitId: String, adFormat: List<AdType>, listener: CrackleAdViewAdListener, onAdImpression: () -> Unit, onRevenuePaid: (Double) -> Unit, floorPrice: Double, bid: Any, adMarkup: String, loadTimeout: Int, onAdClicked: () -> Unit, extras: Bundle, timeoutMs: Int, enableRefresh: Boolean, crackleAdId: String) {}
        override fun loadUnifiedAd(context: Context, adUnitId: String, adFormat: List<AdType>, listener: CrackleAdViewAdListener, onAdImpression: () -> Unit, onRevenuePaid: (Double) -> Unit, floorPrice: Double, bid: Any, adMarkup: String, loadTimeout: Int, onAdClicked: () -> Unit, extras: Bundle, timeoutMs: Int, enableRefresh: Boolean, crackleAdId: String, medium: String) {}
        override fun loadNativeAd(context: Context, adUnitId: String, listener: CrackleAdViewAdListener, onAdImpression: () -> Unit, onRevenuePaid: (Double) -> Unit, floorPrice: Double, bid: Any, adMarkup: String, loadTimeout: Int, extras: Bundle, timeoutMs: Int, crackleAdId: String) {}
        override fun loadInterstitialAd(context: Context, adUnitId: String, listener: CrackleAdListener, onAdImpression: () -> Unit, onRevenuePaid: (Double) -> Unit, floorPrice: Double, bid: Any, adMarkup: String, loadTimeout: Int, extras: Bundle, timeoutMs: Int, crackleAdId: String) {}
        override fun loadAppOpenAd(context: Context, adUnitId: String, listener: CrackleAdListener, onAdImpression: () -> Unit, onRevenuePaid: (Double) -> Unit, floorPrice: Double, bid: Any, adMarkup: String, loadTimeout: Int, extras: Bundle, timeoutMs: Int, crackleAdId: String) {}
        override fun loadRewardedAd(context: Context, adUnitId: String, listener: CrackleAdListener, rewardListener: CrackleUserRewardListener, onAdImpression: () -> Unit, onRevenuePaid: (Double) -> Unit, floorPrice: Double, bid: Any, adMarkup: String, loadTimeout: Int, extras: Bundle, timeoutMs: Int, crackleAdId: String) {}
        override fun loadRewardedInterstitialAd(context: Context, adUnitId: String, listener: CrackleAdListener, rewardListener: CrackleUserRewardListener, onAdImpression: () -> Unit, onRevenuePaid: (Double) -> Unit, floorPrice: Double, bid: Any, adMarkup: String, loadTimeout: Int, extras: Bundle, timeoutMs: Int, crackleAdId: String) {}
        override fun showInterstitialAd(activity: Activity, ad: Any, listener: CrackleAdListener, onAdImpression: () -> Unit, onRevenuePaid: (Double) -> Unit) {}
        override fun showAppOpenAd(activity: Activity, ad: Any, listener: CrackleAdListener, onAdImpression: () -> Unit, onRevenuePaid: (Double) -> Unit) {}
        override fun showRewardedAd(activity: Activity, ad: Any, listener: CrackleAdListener, rewardListener: CrackleUserRewardListener, onAdImpression: () -> Unit, onRevenuePaid: (Double) -> Unit) {}
        override fun showRewardedInterstitialAd(activity: Activity, ad: Any, listener: CrackleAdListener, rewardListener: CrackleUserRewardListener, onAdImpression: () -> Unit, onRevenuePaid: (Double) -> Unit) {}
        override fun showNativeAd(context: Context, ad: CrackleNativeAd, binder: CrackleNativeAdViewBinder): ViewGroup = throw UnsupportedOperationException()
        override fun showMaxNativeAd(context: Context, ad: CrackleNativeAd, templateView: View?, container: ViewGroup, iconView: View?, clickableViews: List<View>): ViewGroup = throw UnsupportedOperationException()
        override fun destroyBannerAd(ad: Any) {}
        override fun destroyNativeAd(ad: CrackleNativeAd) {}
    }
}
