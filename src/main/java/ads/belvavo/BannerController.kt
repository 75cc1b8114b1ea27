package ads.belvavo

import adapter.inmobi.ExternalFlowHandler
import ads.data.AdData2
import admon.model.AdUnitData
import ads.decision.DecisionMaker
import app.net2.Logger2
import mediation.max2.MaxMediator

/**
 * Coordinates all banner ad units in the application.
 * Maintains map of banner instances and delegates to appropriate banner based on ad unit name.
 */
class BannerController(
    private val maxAds: MaxMediator,
    private val decisionMaker: DecisionMaker
) {
    // Map of ad unit name to banner ad instances
    private val banners = mutableMapOf<String, MaxBannerAd>()

    /**
     * Hides the banner ad for the specified ad unit
     */
    fun hideBannerAd(adUnitName: String): Boolean {
        return try {
            // The return inside run leaves the function with true. Only a name with no stored
            // banner falls through to false.
            banners[adUnitName]?.run {
                hideBannerAd()
                return true
            } ?: false
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exeption occurred", e)
            false
        }
    }

    /**
     * Pre-loads a banner ad for the specified ad unit
     */
    fun loadBannerAd(adUnit: AdUnitData): Boolean {
        Logger2.d("BelvaVo:", "max: banner: sending load call: " +  adUnit.name)
        return try {
            // The stored instance for this name is reused, so repeated loads keep one view and one
            // listener. A new banner is created only for an unseen name.
            val banner = banners[adUnit.name] ?: MaxBannerAd(this, maxAds, adUnit.name)

            ExternalFlowHandler.getInstance().processLoadAdEvent(adUnit.adUnitId, 2)
            // Store banner instance and load ad
            banners[adUnit.name] = banner
            // This returns the banner's own result, which is true once the load is posted to the
            // UI thread, not once an ad arrives.
            banner.loadBannerAd(adUnit)

        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exeption occurred", e)
            false
        }
    }

    /**
     * Propagates ad click events to listener
     */
    fun onAdClicked(adUnitName: String) {
        this.maxAds.onAdClicked(adUnitName)
    }

    /**
     * Propagates ad close events to listener
     */
    fun onAdClosed(adUnitName: String) {
        this.maxAds.onAdClosed(adUnitName)
    }

    /**
     * Propagates display failure events to listener
     */
    fun onAdDisplayFailed(adUnitName: String, error: String) {
        this.maxAds.onAdDisplayFailed(adUnitName, error)
    }

    /**
     * Propagates load failure events to listener
     */
    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        this.maxAds.onAdFailedToLoad(adUnitName, errorString)
    }

    /**
     * Propagates impression events to listener
     */
    fun onAdImpression(adUnitName: String, adData: AdData2, revenue: Double) {
        this.maxAds.onAdImpression(adUnitName, adData, revenue)
    }

    /**
     * Handles ad load success events, including auto-refresh display logic
     */
    fun onAdLoaded(adUnitName: String, adData: AdData2, revenue: Double) {
        // The listener hears of the load before any auto-show below, so it sees onAdLoaded ahead
        // of that show.
        this.maxAds.onAdLoaded(adUnitName, adData, revenue)

        // If banner with this name is in viewport and auto-refresh is enabled, show it
        if (decisionMaker.bannerAdModel.shouldAutoRefreshBanners()
            && (decisionMaker.bannerController.adUnitNameInView == adUnitName)) {
            // A name that the decision maker cannot map to an ad unit silently skips the show.
            val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
            showAd(adUnit)
        }
    }

    /**
     * Propagates ad opened events to listener
     */
    fun onAdOpened(adUnitName: String, adData: AdData2) {
        this.maxAds.onAdOpened(adUnitName)
    }

    /**
     * Shows a banner ad for the specified ad unit
     */
    fun showAd(adUnit: AdUnitData): Boolean {
        try {
            Logger2.d("BelvaVo:","max: banner: showAd: " + adUnit.name)

            // A unit never passed to loadBannerAd has no banner and cannot be shown.
            val banner = banners[adUnit.name] ?: return false

            if (banner.isBannerLoaded()) {
                // The match ignores case and looks for a substring of the loaded network name.
                val adapterName = adUnit.loadedNetwork.lowercase()
                if (adapterName.contains("psmaxcustomadapter")) {
                    ExternalFlowHandler.getInstance().sendBannerShowCall()
                }

                // Refresh is started on show only when the banner model allows auto-refresh.
                // Otherwise it stays stopped.
                val showBannerAdStatus =
                    banner.showBannerAd(decisionMaker.bannerAdModel.shouldAutoRefreshBanners())

                Logger2.d("BelvaVo:","banner: maxBannerController: showAdStatus: $showBannerAdStatus, ${adUnit.name}")

                return showBannerAdStatus
            }
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exeption occurred", e)
        }

        // This is reached when the banner has not finished loading or when showing threw.
        return false
    }
}
