package tech.jalvalor.cracklertbsdk.ads

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import ads.formats.BannerRequest2
import app.interstitial.BannerBidHandler
import app.interstitial.BannerClickCoroutine
import app.interstitial.BannerVisibilityHandler
import app.interstitial.NativeFeatureListener
import app.mraid.MraidBannerView
import app.rtb.bidder.BidSession
import app.rtb.bidder.bannerBidSuspend
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.bidmanager.data.impressions.BannerImpression
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Banner
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse
import tech.jalvalor.cracklertbsdk.format.AdSize
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbBannerViewListener

/**
 * An RTB banner: load(price) bids for the placement with the sizes set, and the winning MRAID
 * creative shows in the view at the bid's size. Links the creative opens go to the browser.
 */
@SuppressLint("ViewConstructor")
class CrackleRtbBannerView(val adUnitId: String, context: Context) : FrameLayout(context), NativeFeatureListener {
    @JvmField
    var listener: CrackleRtbBannerViewListener? = null
    val mainHandler = Handler(Looper.getMainLooper())
    var bidResponse: BidResponse? = null
    var adDisplayed = false
    var mraidView: MraidBannerView? = null
    private var sizes: List<AdSize> = listOf(AdSize.BANNER)

    fun setListener(listener: CrackleRtbBannerViewListener) {
        this.listener = listener
    }

    fun setSize(sizes: List<AdSize>) {
        if (sizes.isNotEmpty()) this.sizes = sizes
    }

    fun load(price: Double) {
        if (mraidView == null) {
            mraidView = MraidBannerView(context, BannerVisibilityHandler(this), this, emptyList())
        }
        val request = BannerRequest2(adUnitId, price, ArrayList(sizes))
        val impression = BannerImpression(request.placementId, request.price, Banner(request.width, request.height, request.formats))
        val session = BidSession(BannerBidHandler(this))
        CoroutineScope(Dispatchers.IO).launch { bannerBidSuspend(impression, session) }
    }

    fun destroy() {
        runCatching { mraidView?.adSession?.finish() }
        mraidView?.scheduleDestroy()
        removeAllViews()
        mraidView = null
        bidResponse = null
    }

    override fun openBrowser(url: String) {
        CoroutineScope(Dispatchers.Main).launch { BannerClickCoroutine(this@CrackleRtbBannerView).run() }
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (_: Throwable) {
        }
    }
}
