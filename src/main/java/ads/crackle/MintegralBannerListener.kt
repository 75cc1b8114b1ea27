/*
 * Handles load events for a Mintegral banner: on success it wraps the banner in a centred
 * FrameLayout sized in pixels, caches that container with SspManager, reports revenue and then
 * signals the load. On failure it releases the banner and reports the message. Impressions and
 * clicks are forwarded, and the other banner events are ignored.
 */
package ads.crackle

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class MintegralBannerListener(
    private val bannerView: MBBannerView,
    private val adListener: CrackleAdViewAdListener,
    private val context: Context,
    private val price: Double,
    private val size: BannerSize,
    private val helper: MbridgeSspAdapter,
    private val adUnit: AdType,
    private val timeout: Int,
    private val placementId: String,
    private val onRevenue: (Double) -> Unit,
    private val onImpression: () -> Unit,
) : BannerAdListener {

    override fun onLoadSuccessed(ids: MBridgeIds?) {
        // Banner size is in dp; converted to rounded pixels
        val container = FrameLayout(context).apply {
            // At density 2.75 a 320 by 50 banner gives 320*2.75+0.5 = 880.5, truncated to 880, and
            // 50*2.75+0.5 = 138; the added 0.5 makes the truncation round to nearest.
            layoutParams = FrameLayout.LayoutParams(
                (size.width * context.resources.displayMetrics.density + 0.5F).toInt(),
                (size.height * context.resources.displayMetrics.density + 0.5F).toInt(),
                Gravity.CENTER,
            )
            removeAllViews()
        }
        bannerView.layoutParams = ViewGroup.LayoutParams(
            (size.width * context.resources.displayMetrics.density + 0.5F).toInt(),
            (size.height * context.resources.displayMetrics.density + 0.5F).toInt(),
        )
        container.addView(bannerView)
        // Zero or negative timeouts fall back to 55, and CrackleAd keeps the size in dp, not
        // pixels.
        SspManager.cacheAd(
            context.applicationContext,
            "5",
            adUnit,
            listOf(container),
            timeout.takeIf { it > 0 } ?: 55,
            placementId,
            CrackleAd(price, size.width, size.height),
        )
        // Revenue is reported at load time as the price divided by 1000, so 2.0 gives 0.002, not
        // when the impression is logged.
        onRevenue.invoke(price.div(1000))
        adListener.onAdLoaded(price)
    }

    override fun onLoadFailed(ids: MBridgeIds?, message: String?) {
        bannerView.release()
        // A null message becomes an empty string, and the code is always 0.
        adListener.onAdFailedToLoad(AdsError(0, message.orEmpty()))
    }

    override fun onLogImpression(ids: MBridgeIds?) {
        onImpression.invoke()
    }

    override fun onClick(ids: MBridgeIds?) {
        adListener.onAdClicked()
    }

    override fun onLeaveApp(ids: MBridgeIds?) {
    }

    override fun showFullScreen(ids: MBridgeIds?) {
    }

    override fun closeFullScreen(ids: MBridgeIds?) {
    }

    override fun onCloseBanner(ids: MBridgeIds?) {
    }
}
