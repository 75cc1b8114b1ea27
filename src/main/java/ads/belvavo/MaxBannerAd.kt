package ads.belvavo

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import admon.model.AdUnitData
import aps.ApsManager
import aps.BannerBids
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import app.net2.Logger2
import kotlin.jvm.Volatile
import mediation.max2.AdUnitRevenueListener
import mediation.max2.MaxMediationManager
import mediation.max2.MaxMediator

/**
 * Handles the lifecycle of a single banner ad unit.
 * Manages loading, displaying, configuring and tracking of banner ads.
 */
class MaxBannerAd(
    private val controller: BannerController,
    private val maxAds: MaxMediator,
    private val adUnitName: String
) {
    // Banner ad instance
    @Volatile
    private var adView: MaxAdView? = null

    // Tracks if banner has been successfully loaded
    private var loaded = false

    // Tracks if banner is currently being shown
    private var adShown = false

    // Revenue tracking for ad impressions
    private val revenueTracker = AdUnitRevenueListener(maxAds, adUnitName)

    /**
     * Adds the ad view to the activity's view hierarchy
     */
    private fun MaxBannerAd.addViewToActivity(activity: Activity, bannerAd: MaxBannerAd) {
        // The content root positions the banner by the gravity in the FrameLayout params set in
        // createAdView.
        activity.findViewById<ViewGroup>(android.R.id.content).addView(bannerAd.adView)
    }

    /**
     * Hides an ad view and disables auto-refresh
     * @param bannerAd The banner ad to hide
     */
    private fun hideAdView(bannerAd: MaxBannerAd) {
        // GONE rather than INVISIBLE, so the banner takes no layout space. Stopping refresh keeps
        // a hidden banner from fetching new creatives.
        bannerAd.adView?.visibility = View.GONE
        bannerAd.adView?.stopAutoRefresh() // Disable auto-refresh when not in use
    }

    private fun loadAdView(bannerAd: MaxBannerAd, adUnit: AdUnitData, activity: Activity) {
        // Drop a view that belongs to an earlier activity so a new one is made for this activity
        if (bannerAd.adView != null && bannerAd.adView?.context !== activity) {
            (bannerAd.adView?.parent as? ViewGroup)?.removeView(bannerAd.adView)
            bannerAd.adView?.destroy()
            bannerAd.adView = null
            bannerAd.loaded = false
        }
        // Create the ad view on first load
        if (bannerAd.adView == null) {
            // Only a load without a view for the current activity creates and attaches one. Later
            // loads in that activity reuse it, so it is added to the hierarchy once.
            bannerAd.createAdView(adUnit.adUnitId, activity)
        }
        // Prices are reapplied on every load, so a changed floor or ceiling in adUnit applies to
        // the next request.
        bannerAd.setPriceParameters(adUnit)
        // With Amazon banners enabled, the bid fetch receives the view instead of loadAd being
        // called here. Placement is set in both branches before any request.
        if (ApsManager.instance.isAmazonBannerAdsEnabled() && bannerAd.adView != null) {
            Logger2.d(
                "BelvaVo:",
                "banner: maxBannerModel: APS enabled, loading APS bids: ${adUnitName}"
            )
            bannerAd.adView?.setPlacement(adUnitName)
            BannerBids.instance.getAmazonBannerBids(bannerAd.adView!!)
        } else {
            bannerAd.adView?.setPlacement(adUnitName)
            bannerAd.adView?.loadAd()
        }
    }

    /**
     * Makes an ad view visible and sets its refresh behavior
     * @param bannerAd The banner ad to display
     * @param autoRefresh Whether the ad should auto-refresh
     */
    private fun setAdVisibleAndRefresh(bannerAd: MaxBannerAd, autoRefresh: Boolean) {
        try {
            bannerAd.adView?.visibility = View.VISIBLE

            // Without autoRefresh, the shown creative stays until the next explicit load.
            if (autoRefresh) {
                bannerAd.adView?.startAutoRefresh()
            } else {
                bannerAd.adView?.stopAutoRefresh()
            }
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * "no_ceil" sends 1000.0 and "no_floor" sends 0.0. For example, floorType "no_floor" with a
     * ceiling of "2.5" sends floor 0.0 and ceiling 2.5.
     */
    fun setPriceParameters(adUnit: AdUnitData) {
        try {
            // Calculate ceiling value; default to high value if ceiling disabled
            val ceilCpm = if (adUnit.ceilType == "no_ceil") {
                "1000.0" // Extremely high ceiling value when disabled
            } else {
                adUnit.cpmCeil
            }

            // Calculate floor value; default to zero if floor disabled
            val floorCpm = if (adUnit.floorType == "no_floor") {
                "0.0" // Zero floor value when disabled
            } else {
                adUnit.cpmFloor
            }

            // These are set before loadAd in loadAdView, so they apply to that request. With no
            // view yet, both calls do nothing.
            adView?.setExtraParameter("mCv4b", ceilCpm)

            adView?.setExtraParameter("jC7Fp", floorCpm)

            Logger2.d(
                "BelvaVo:",
                "banner: adUnit:${adUnit.name} FloorValueSet:$floorCpm CeilValueSet:$ceilCpm"
            )
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * Creates a new adaptive banner ad view
     * @param adUnitId The unique ID for this ad unit in MAX platform
     * @param activity The activity context
     */
    private fun createAdView(adUnitId: String, activity: Activity) {
        Logger2.d("BelvaVo:", "banner: maxBannerModel: creatingAdView: $adUnitName")
        val view = MaxAdView(adUnitId, activity)
        view.setBackgroundColor(
            activity.resources.getColor(
                android.R.color.transparent,
                activity.theme
            )
        )

        // For banners ad only
        view.setExtraParameter("adaptive_banner", "true")

        // Full width, adaptive banner height
        val width = FrameLayout.LayoutParams.MATCH_PARENT
        // The adaptive height comes in dp and is converted to pixels, which the layout params
        // expect.
        val heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).height
        val heightPx = AppLovinSdkUtils.dpToPx(
            activity,
            heightDp
        )
        val adViewLayoutParams = FrameLayout.LayoutParams(width, heightPx)

        // Position ad at bottom of screen as default
        if (AdmonMediation.getInstance().admonConfig.mediationBannerPlacementAtTop()) {
            // Top or bottom placement is fixed when the view is created. A later config change
            // affects only a newly created view.
            adViewLayoutParams.gravity = Gravity.TOP
        } else {
            adViewLayoutParams.gravity = Gravity.BOTTOM
        }

        view.layoutParams = adViewLayoutParams

        // The view is assigned before the UI-thread post, so addViewToActivity reads a non-null
        // view.
        this@MaxBannerAd.adView = view

        // Add to activity hierarchy on UI thread
        activity.runOnUiThread { addViewToActivity(activity, this@MaxBannerAd) }

        // Attach ad listener for callbacks
        val listener = createListener()

        // The view starts GONE, so the attached view stays out of sight until showBannerAd. The
        // listeners are set before any loadAd.
        adView?.apply {
            layoutParams = adViewLayoutParams
            setListener(listener)
            setRevenueListener(revenueTracker)
            visibility = View.GONE
        }
    }

    /**
     * Creates listener for banner ad events
     * @return Configured listener instance
     */
    private fun createListener(): MaxAdViewAdListener {
        return object : MaxAdViewAdListener {
            override fun onAdClicked(ad: MaxAd) {
                Logger2.d("BelvaVo:", "banner: maxBannerModel: onAdClicked")
                controller.onAdClicked(adUnitName)
            }

            override fun onAdExpanded(ad: MaxAd) {
                Logger2.d("BelvaVo:", "banner: maxBannerModel: onAdExpanded")
                controller.onAdOpened(adUnitName, MaxMediationManager.getAdInfoFromAdObj(ad))
            }

            override fun onAdLoaded(ad: MaxAd) {
                Logger2.d("BelvaVo:", "banner: maxBannerModel: onAdLoaded $adUnitName")
                // Keep the ad hidden until it is explicitly shown
                adView?.visibility = View.GONE
                // Every load, including one from auto-refresh, leaves the banner hidden with
                // refresh stopped. It becomes visible only through showBannerAd.
                adView?.stopAutoRefresh() // Disable auto-refresh to prevent unwanted refreshes
                hideBannerAd()
                loaded = true
                // The controller is told after loaded is set, so an auto-show it triggers passes
                // the isBannerLoaded check.
                controller.onAdLoaded(adUnitName, MaxMediationManager.getAdInfoFromAdObj(ad), ad.revenue)
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                Logger2.d(
                    "BelvaVo:", "banner: maxBannerModel: onAdLoadFailed:" +
                            " $adUnitName error:${error.message}"
                )
                // Clearing this makes showAd refuse the unit until the next successful load.
                loaded = false
                controller.onAdFailedToLoad(adUnitName, error.message)
            }

            override fun onAdDisplayed(ad: MaxAd) {
                Logger2.d("BelvaVo:", "maxBannerModel: onAdDisplayed:")
                adShown = true
                controller.onAdImpression(adUnitName, MaxMediationManager.getAdInfoFromAdObj(ad), ad.revenue)
            }

            override fun onAdHidden(ad: MaxAd) {
                Logger2.d("BelvaVo:", "banner: maxBannerModel: onAdHidden")
                adShown = false
                controller.onAdClosed(adUnitName)
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                try {
                    Logger2.d(
                        "BelvaVo:",
                        "max: banner: onAdDisplayFailed: ${error.message}"
                    )
                    controller.onAdDisplayFailed(adUnitName, error.message)
                } catch (e: Exception) {
                    AdmonMediation.getInstance().admonConfig.logException(e)
                }
            }

            override fun onAdCollapsed(ad: MaxAd) {
                Logger2.d("BelvaVo:", "banner: maxBannerModel: onAdCollapsed")
                // Collapse and hide both report a close to the controller.
                adShown = false
                controller.onAdClosed(adUnitName)
            }
        }
    }

    /**
     * Hides the banner ad on UI thread
     */
    fun hideBannerAd() {
        // This needs a current activity in ActivityHolder. Without one, the !! throws to the
        // caller.
        val activity = ActivityHolder.getInstance().activity!!
        activity.runOnUiThread {
            hideAdView(this@MaxBannerAd)
        }
    }

    fun isBannerLoaded(): Boolean {
        return loaded
    }

    /**
     * Starts loading process for this banner ad
     */
    fun loadBannerAd(adUnit: AdUnitData?): Boolean {
        try {
            // A missing activity throws here and is caught below, returning false before adUnit is
            // checked.
            val activity = ActivityHolder.getInstance().activity!!

            if (adUnit == null) {
                Logger2.d("BelvaVo:", "banner: adUnitId is empty, returning. : $adUnitName")
                return false
            }

            // Start loading on UI thread
            activity.runOnUiThread { loadAdView(this@MaxBannerAd, adUnit, activity) }
            // True means the load was posted, not that an ad arrived. The outcome comes through
            // onAdLoaded or onAdLoadFailed.
            return true
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }
    }

    /**
     * Shows the banner ad if it's loaded
     * @param autoRefresh Whether to enable auto-refresh
     */
    fun showBannerAd(autoRefresh: Boolean): Boolean {
        Logger2.d("BelvaVo:", "banner: maxBannerModel: showCall: $adUnitName")
        // A banner whose view was never created, or whose load has not completed, cannot be shown.
        if (adView == null || !loaded)
            return false

        return try {
            val activity = ActivityHolder.getInstance().activity!!
            activity.runOnUiThread { setAdVisibleAndRefresh(this@MaxBannerAd, autoRefresh) }
            // This returns true once the show is posted. Visibility changes later on the UI
            // thread.
            true
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            false
        }
    }
}
