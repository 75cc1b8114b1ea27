/*
 * Builds and loads a Crackle RTB banner at the given price. It collects banner sizes for every
 * requested ad type and attaches an RtbBannerListener that carries the callbacks, timeout and
 * placement for later results. A throw during setup or the load call is reported as an internal
 * error.
 */
package ads.crackle

import android.content.Context
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView

class RtbBannerLoader(
    private val adUnitId: String,
    private val context: Context,
    private val adTypes: List<AdType>,
    private val price: Double,
    private val listener: CrackleAdViewAdListener,
    private val errorMapper: CrackleSspAdapter,
    private val onImpression: () -> Unit,
    private val timeout: Int,
    private val placement: String,
    private val onRevenue: (Double) -> Unit,
) {

    fun load() {
        try {
            val rtbBanner =
                CrackleRtbBannerView(
                    if (adUnitId == "DefaultBanner") "${adUnitId}_${context.packageName}" else adUnitId,
                    context
                )
            // The sizes for all ad types are merged into one flat list, so duplicates across types
            // are kept.
            rtbBanner.setSize(adTypes.flatMap { errorMapper.getBannerSizes(it) })
            rtbBanner.setListener(
                RtbBannerListener(
                    listener,
                    onImpression,
                    rtbBanner,
                    context,
                    errorMapper,
                    adTypes,
                    timeout,
                    placement,
                    onRevenue
                )
            )
            // The banner and its listener are fully set up before load is called with the price.
            rtbBanner.load(price)
        } catch (_: Throwable) {
            listener.onAdFailedToLoad(
                errorMapper.createInternalError(
                )
            )
        }
    }
}
