/*
 * Receives Mintegral native bid results. Only the first campaign in a loaded list is used. From it
 * the code builds a display view and wraps the campaign and handler in a CrackleNativeAd, which it
 * caches through SspManager. It then reports revenue and the price to the listener. Load errors
 * release the bid handler, and impressions and clicks are forwarded to the callbacks given at
 * construction.
 */
package ads.crackle

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.mbridge.msdk.nativex.view.MBMediaView
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.NativeListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class MintegralNativeAdListener(
    private val listener: CrackleAdViewAdListener,
    private val bidHandler: MBBidNativeHandler,
    private val price: Double,
    private val context: Context,
    private val errorMapper: MbridgeSspAdapter,
    private val adType: AdType,
    private val timeout: Int,
    private val placement: String,
    private val onRevenue: (Double) -> Unit,
    private val onImpression: () -> Unit,
) : NativeListener.NativeAdListener {
    override fun onAdLoadError(message: String?) {
        // The handler is released before the failure is reported; the error code is always 0, and
        // a null message becomes empty.
        bidHandler.bidRelease()
        listener.onAdFailedToLoad(
            AdsError(
                0,
                message.orEmpty()
            )
        )
    }

    override fun onAdLoaded(list: MutableList<Campaign>?, i: Int) {
        // A null or empty list does nothing, so the listener hears neither success nor failure.
        if (!list.isNullOrEmpty()) {
            val crackleAd = CrackleAd(price, 0, 0)

            val appContext = context.applicationContext
            // The view choice goes in order: a nonzero video length gives a media view, then an
            // image URL gives an ImageView, then a big drawable gives an ImageView, and otherwise
            // there is no view.
            val view: View? = if (list[0].videoLength != 0) {
                MBMediaView(context).apply {
                    setNativeAd(list[0])
                }
            } else if (list[0].imageUrl.isNotEmpty()) {
                val imageView = ImageView(context)
                // The image is fetched on the IO dispatcher in the process lifecycle scope, so the
                // ImageView is returned and cached before its content arrives.
                ProcessLifecycleOwner.get().lifecycleScope.launch(
                    Dispatchers.IO,
                    block = { imageLoadTask(list[0].imageUrl, imageView) }
                )
                imageView
            } else if (list[0].bigDrawable != null) {
                ImageView(context).apply {
                    setImageDrawable(list[0].bigDrawable)
                }
            } else {
                null
            }

            SspManager.cacheAd(
                appContext,
                "5",
                adType,
                CrackleNativeAd(
                    ad = list[0],
                    placement = "5",
                    bidHandler = bidHandler,
                    headline = list[0].appName,
                    body = list[0].appDesc,
                    callToAction = list[0].adCall,
                    starRating = list[0].rating.toDouble(),
                    icon = Uri.parse(list[0].iconUrl),
                    drawableIcon = list[0].iconDrawable,
                    image = Uri.parse(list[0].imageUrl),
                    drawableImage = list[0].bigDrawable,
                    view = view,
                    hasVideoContent = (list[0].videoLength != 0)
                ),
                if (timeout <= 0) 55 else timeout,
                placement,
                crackleAd
            )
            // Revenue is reported at load time as price divided by 1000, so a price of 2.0 reports
            // 0.002.
            onRevenue((price / 1000))
            listener.onAdLoaded(price)
        }
    }

    override fun onAdFramesLoaded(frames: MutableList<Frame>?) {
    }

    override fun onLoggingImpression(i: Int) {
        onImpression()
    }

    override fun onAdClick(campaign: Campaign?) {
        listener.onAdClicked()
    }
}
