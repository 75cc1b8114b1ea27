/*
 * Creates and manages AppLovin MAX banner views, one per ad unit id, attached to the content
 * FrameLayout of the activity held by ActivityHolder. createAdView builds, configures and
 * registers a MaxAdView. load, show, hide, stopAutoRefresh, setDynamicBids and changePosition then
 * look that view up by ad unit id and stop early when none is registered. Two caller-filled maps
 * link ad unit ids to names and names to BannerAdUnit objects. View changes are posted with
 * runOnUiThread, and an optional transparent overlay shares the banner's layout params so it
 * covers the same area.
 */
package ad.manager

import admon.mediation.AdmonMediation
import admon.mediation.ActivityHolder
import admon.mediation.max.MaxAdapterListener
import admon.model.AdUnitData as AdUnit
import admon.model.BannerAdUnit
import ads.amazon.AmazonBids
import app.net2.AdUtils
import app.net2.Logger2
import android.app.Activity
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewConfiguration
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import java.lang.ref.WeakReference

object MaxBanners {

    /**
     * Single overlay shared by every banner; held weakly, so it does not keep the view reachable
     * once its activity lets go of it.
     */
    private var overlayViewRef: WeakReference<View>? = null

    /**
     * Set only in onWindowInsetsApplied, so it stays 0 until the first insets dispatch and always
     * on API levels below 28.
     */
    private var systemTopInset: Int = 0

    /**
     * Filled only through updateAdUnitIdToNameMap; a repeat id overwrites the earlier name.
     */
    private val adUnitIdToName = HashMap<String, String>()

    /**
     * Values may be null, and getAdUnitForName returns null for both a missing key and a null
     * value.
     */
    private val nameToAdUnit = HashMap<String, BannerAdUnit?>()


    /**
     * Builds new params rather than editing the old ones, and applies them to the shared overlay
     * as well, so moving any one banner also moves the overlay.
     */
    fun changePosition(adUnit: BannerAdUnit, atTop: Boolean){
        //check if adView if not init
        val adView = adViews[adUnit.adUnitId]
        if (adView==null) {
            Logger2.w("Mediation: Max:", "MaxBanners: adView not present for banner in changePosition")
            return
        }
        // Throws if no activity is held, unlike showOverlay and hideOverlay, which return quietly.
        val currentActivity = ActivityHolder.instance.activity!!
        // getAdaptiveSize gives dp, which dpToPx converts for the screen density; for example 50
        // dp at density 2.0 becomes 100 px.
        val height = MaxAdFormat.BANNER.getAdaptiveSize(currentActivity).height
        val heightPx = AppLovinSdkUtils.dpToPx(currentActivity, height)

        val newParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            heightPx
        )
        // Update gravity
        if (atTop) {
            newParams.gravity = Gravity.TOP

            // Optional: handle notch/status bar if present
            newParams.topMargin = systemTopInset

        } else {
            // A bottom banner gets no margin, so a previous top inset is dropped.
            newParams.gravity = Gravity.BOTTOM
        }


        // Apply on UI thread
        currentActivity.runOnUiThread{
            applyLayoutParams(adView, newParams)
        }
    }




    /**
     * Both views receive the same params object, so later edits to it affect both of them.
     */
    private fun applyLayoutParams(adView: MaxAdView?, newParams: FrameLayout.LayoutParams) {
        adView?.layoutParams = newParams

        val overlayView=overlayViewRef?.get()
        overlayView?.layoutParams = newParams
    }

    /**
     * Does not request an ad; callers must call load once the view is registered.
     */
    fun createAdView(adUnit: BannerAdUnit, useOverlayView: Boolean) {
        val adView = adViews[adUnit.adUnitId]

        // One view per adUnitId. A repeat call from the same activity is a no-op, and its
        // useOverlayView argument is ignored; a view made for another activity is destroyed and
        // replaced.
        if (adView!=null) {
            val holderActivity = ActivityHolder.instance.activity
            if (adViewActivities[adUnit.adUnitId]?.get() === holderActivity) return
            // Only the destroy is posted; the old map entries are overwritten by putAdView and the
            // adViewActivities assignment at the end of this method.
            holderActivity?.runOnUiThread { adView.destroy() }
        }

        val currentActivity = ActivityHolder.instance.activity!!

        // Create MaxAdView programmatically
        val adConfig = MaxAdViewConfiguration.builder().setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED).build()
        val maxAdView = MaxAdView(adUnit.adUnitId,adConfig)
        maxAdView.placement = adUnit.name

        // Use the configured banner refresh rate if using limited adTypes
        val bannerRefresh = AdmonMediation.getInstance().featureController.limitedAdTypesInit

        // The refresh override is applied only when the feature is enabled, the phase is at least
        // 2 and the rate is positive; for example phase 2 with rate 30 sends "30", while phase 1
        // or rate 0 keeps the SDK's own refresh.
        if (bannerRefresh.isFeatureEnabled) {
            val onPhase = bannerRefresh.getCurrentPhase()
            val refreshTime = bannerRefresh.getBannerRefreshRate()
            if (onPhase >= 2 && refreshTime > 0) {
                maxAdView.setExtraParameter("ad_refresh_seconds", refreshTime.toString())
            }
        }

        // Set background or background color for ads as you see fit
        maxAdView.setBackgroundColor(currentActivity.resources.getColor(android.R.color.transparent, currentActivity.theme));

        val height = MaxAdFormat.BANNER.getAdaptiveSize(currentActivity).height
        val heightPx = AppLovinSdkUtils.dpToPx(currentActivity, height)

        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            heightPx
        )

        // Read once at creation; changePosition can override it later.
        val placeBannerOnTop = AdmonMediation.getInstance().admonConfig.mediationBannerPlacementAtTop()

        // Capture the top system inset once (requires API level >= 28)
        if (Build.VERSION.SDK_INT >= 28) {
            // The listener captures this params object, so a top margin written later lands on the
            // view that already uses it.
            currentActivity.window.decorView.setOnApplyWindowInsetsListener { view, insets ->
                onWindowInsetsApplied(placeBannerOnTop, params, currentActivity, view, insets)
            }
        }

        // Set gravity on layout params
        if (placeBannerOnTop) {
            params.gravity = Gravity.TOP

        } else {
            // Mounted at the bottom of the screen
            params.gravity = Gravity.BOTTOM
        }

        // Params are set before the view is attached, and addAdViewToActivity reuses the same
        // object for a newly created overlay.
        maxAdView.layoutParams = params

        //Add the MaxAdView to the view hierarchy
        currentActivity.runOnUiThread {
            // Runs at once when the caller is on the UI thread; otherwise it is queued and the
            // listeners and map entries below are set first.
            addAdViewToActivity(currentActivity, maxAdView,useOverlayView,params)
        }

        // Set listeners
        maxAdView.setRevenueListener(MaxAdapterListener)
        // One shared listener object receives the callbacks of every banner.
        maxAdView.setListener(MaxAdapterListener)
        maxAdView.setAdReviewListener(MaxAdapterListener)
        maxAdView.setRequestListener(MaxAdapterListener)
        putAdView(adUnit.adUnitId, maxAdView)
        // Weak reference to the creating activity, compared by identity on the next createAdView
        // for this id.
        adViewActivities[adUnit.adUnitId] = WeakReference(currentActivity)
    }

    //Maps adUnitId to name
    fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        // Writes and then reads back, logging an error if the read-back value fails
        // AdUtils.isValidString or differs; the entry stays written either way.
        adUnitIdToName[adUnitId] = name
        val success = adUnitIdToName[adUnitId]
        if (!AdUtils.isValidString(success) || success != name) {
            Logger2.e("Mediation: Max:", "MaxBanners: Banner updateAdUnitIdToNameMap could not write to map")
        }
    }

    fun getNameForAdUnitId(adUnitId: String): String? {
        return if (adUnitIdToName.containsKey(adUnitId)) adUnitIdToName[adUnitId]
        else null
    }

    //Maps name to adUnit
    fun updateNameToAdUnitMap(name: String, adUnit: BannerAdUnit?) {
        // Storing null keeps a null value, and because the read-back is then null it also logs the
        // error.
        nameToAdUnit[name] = adUnit
        val success = nameToAdUnit[name]
        if (success == null || success !== adUnit) {
            Logger2.e("Mediation: Max:", "MaxBanners: Banner updateNameToAdUnitMap could not write to map")
        }
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect every lookup here.
     */
    fun getNameToAdUnitMap(): HashMap<String, BannerAdUnit?> {
        return nameToAdUnit
    }

    fun getAdUnitForName(name: String): BannerAdUnit? {
        return if (nameToAdUnit.containsKey(name)) nameToAdUnit[name]
        else null
    }

    /**
     * Two-step lookup, id to name to unit; returns null if either step misses.
     */
    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        val adUnitName = getNameForAdUnitId(adUnitId)
        return if (adUnitName==null) null
        else getAdUnitForName(adUnitName)
    }

    fun getAdUnitWithNullAdView(): BannerAdUnit? {
        // Names are sorted so the scan order is fixed; for names "a" and "b" where only b's id has
        // no view, b's unit is found and then looked up again through its id.
        val badAdUnit = getNameToAdUnitMap().keys.toMutableList().sorted().map{getAdUnitForName(it)}.find{it != null && getAdViewForAdUnitId(it.adUnitId)==null}
        return if (badAdUnit==null) getAdUnitForAdUnitId("") as BannerAdUnit?
        else getAdUnitForAdUnitId(badAdUnit.adUnitId) as BannerAdUnit?
    }

    /**
     * Counts every entry in adViews, including null values; each id is counted once even after its
     * view has been replaced.
     */
    fun getNumberOfAdUnitsInitialised(): Int{
        var count =0
        try {
            for (entry in adViews) {
                count++
            }
        }
        catch (e: Exception) {
            Logger2.e("Mediation: Max:", "MaxMultipleBanners: Exception in calculating number of adUnits initialized", e)
        }
        return count
    }

    /**
     * Handles only the first insets dispatch after createAdView: it stores the top inset, applies
     * it to top-placed params, then unregisters itself.
     */
    private fun onWindowInsetsApplied(placeBannerOnTop: Boolean, params: FrameLayout.LayoutParams,
                              currentActivity: Activity, view: View, insets: WindowInsets): WindowInsets {

        val inset = insets.systemWindowInsetTop
        systemTopInset = inset
        if (placeBannerOnTop) {
            params.topMargin = inset
        }

        // Clears whatever listener the decor view holds, not only the one set here.
        currentActivity.window.decorView.setOnApplyWindowInsetsListener(null)

        // Hands the insets to the view's default handling, so the decor view behaves as if no
        // listener had been set.
        return view.onApplyWindowInsets(insets)
    }

    /**
     * The overlay is added after the banner, so it is the later child and is drawn over it.
     */
    private fun addAdViewToActivity(currentActivity: Activity, maxAdView: MaxAdView, useOverlayView: Boolean, params: FrameLayout.LayoutParams) {

        // Assuming your Activity's content view is the root view
        val rootView: ViewGroup = currentActivity.findViewById(android.R.id.content)
        rootView.addView(maxAdView)

        if (useOverlayView) {

            //if view already created, reset params and add to root view
            val overlayView = overlayViewRef?.get()
            if (overlayView == null) {
                // Create a new overlay view and set its layout parameters
                val tempOverlayView = View(currentActivity).apply {
                    setBackgroundColor(resources.getColor(android.R.color.transparent, currentActivity.theme))
                    // Clickable, so when visible it takes the touches in the banner area instead
                    // of letting them through.
                    isClickable = true
                    // Stays hidden until showOverlay makes it visible.
                    visibility = View.GONE
                    layoutParams = params
                }

                // Add overlay view to the root view
                rootView.addView(tempOverlayView)
                overlayViewRef = WeakReference(tempOverlayView)
            } else {

                // Reset layout parameters
                overlayView.layoutParams = params

                // Move overlay view to front if necessary
                overlayView.parent?.let { parent ->
                    (parent as ViewGroup).removeView(overlayView) // Remove from current parent
                    // Re-adding makes it the last child of this root, in front of the newly added
                    // banner.
                    rootView.addView(overlayView)                // Add to the front of root view
                }
            }
        }
    }

    /**
     * Logs at error level when no view exists, whereas changePosition and hide log only a warning.
     */
    fun stopAutoRefresh(adUnit: BannerAdUnit) {
        val adView = getAdViewForAdUnitId(adUnit.adUnitId)
        if (adView==null) {
            Logger2.e("Mediation: Max:", "MaxBanners: adView not present for banner in stopAutoRefresh")
            return
        }
        val currentActivity = ActivityHolder.instance.activity!!
        currentActivity.runOnUiThread{
            adView.stopAutoRefresh()
        }
    }


    /**
     * Returns false only when no view is registered; true means a request was started, not that an
     * ad loaded.
     */
    fun load(adUnit: BannerAdUnit, prefetch: Boolean, stopAutoRefreshOnLoad: Boolean): Boolean{
        val adView = getAdViewForAdUnitId(adUnit.adUnitId)
        if (adView==null) {
            Logger2.e("Mediation: Max:", "MaxBanners: adView not present for banner in load " + adUnit.name)
            return false
        }
        //with prefetch, request Amazon bids instead of loading directly
        if (prefetch) {
            // The prefetch path hands the view to AmazonBids and does not call loadAd here.
            AmazonBids.getAmazonBannerBids(adView)
        }
        else{
            adView.loadAd()
        }

        //stop the banner's auto refresh after loading
        if (stopAutoRefreshOnLoad) {
            // loadAd runs on the caller's thread, while stopping refresh is posted to the UI
            // thread.
            val currentActivity = ActivityHolder.instance.activity!!
            currentActivity.runOnUiThread{
                adView.stopAutoRefresh()
            }
        }
        return true
    }

    /**
     * Visibility and refresh changes are posted as two runnables to the same UI queue, so they run
     * in that order.
     */
    fun show(adUnit: BannerAdUnit, stopAutoRefresh: Boolean): Boolean{
        val adView = getAdViewForAdUnitId(adUnit.adUnitId)
        if (adView==null) {
            Logger2.e("Mediation: Max:", "MaxBanners: adView not present for banner in show")
            return false
        }

        val currentActivity = ActivityHolder.instance.activity!!

        //show adView
        currentActivity.runOnUiThread{
            adView.visibility = View.VISIBLE
        }

        //Pause or resume banner refresh
        if (stopAutoRefresh) {
            val currentActivity = ActivityHolder.instance.activity!!
            currentActivity.runOnUiThread{
                adView.stopAutoRefresh()
            }
        } else {
            val currentActivity = ActivityHolder.instance.activity!!
            currentActivity.runOnUiThread{
                adView.startAutoRefresh()
            }
        }
        return true
    }

    /**
     * Hides the view and stops refresh in one runnable; show with stopAutoRefresh false starts
     * refresh again.
     */
    fun hide(adUnit: BannerAdUnit): Boolean{
        val adView = getAdViewForAdUnitId(adUnit.adUnitId)
        if (adView==null) {
            Logger2.w("Mediation: Max:", "MaxBanners: adView not present for banner in hide")
            return false
        }

        val currentActivity = ActivityHolder.instance.activity!!
        currentActivity.runOnUiThread{
            adView.visibility = View.GONE
            adView.stopAutoRefresh()
        }

        return true
    }


    /**
     * An empty string is replaced by a default ("" becomes "1000.0" or "0.0"), while null passes
     * through and is then filtered by AdUtils.isValidString.
     */
    fun setDynamicBids(adUnit: BannerAdUnit, bidPrice: String?, impressionLevelBids: String?, disablePrecache: Boolean): Boolean{
        val adView = getAdViewForAdUnitId(adUnit.adUnitId)
        if (adView==null) {
            Logger2.e("Mediation: Max:", "MaxBanners: adView not present for banner in set dynamic bids " + adUnit.name)
            return false
        }

        val bidPriceValue = if (bidPrice == "") "1000.0" else bidPrice
        val impressionLevelBidsValue= if (impressionLevelBids == "") "0.0" else impressionLevelBids

        if (AdUtils.isValidString(bidPriceValue)) {
            adView.setExtraParameter("mCv4b", bidPriceValue)
        }
        if (AdUtils.isValidString(impressionLevelBidsValue)) {
            adView.setExtraParameter("jC7Fp", impressionLevelBidsValue)
        }
        // The flag is only ever set here, never cleared, so it stays on the view after a later
        // call passes false.
        if (disablePrecache) {
            adView.setExtraParameter("disable_precache", "true")
        }

        putAdView(adUnit.adUnitId, adView)
        return true
    }

    //show the overlay for this activity
    fun showOverlay() {
        //if we have lost everything, we want to avoid crash
        val currentActivity = ActivityHolder.instance.activity ?: return
        // Posted rather than run directly, because the overlay belongs to the activity's view
        // hierarchy.
        currentActivity.runOnUiThread{
            showOverlayView()
        }
    }

    //hide the overlay for this activity
    fun hideOverlay() {
        //if we have lost everything, we want to avoid crash
        val currentActivity = ActivityHolder.instance.activity ?: return
        currentActivity.runOnUiThread{
            hideOverlayView()
        }
    }

    private fun hideOverlayView() {
        val overlayView = getOverlayView()
        overlayView?.visibility = View.GONE
    }

    private fun showOverlayView() {
        val overlayView = getOverlayView()
        overlayView?.visibility = View.VISIBLE
    }

    /**
     * Null when no overlay has been created or the weak reference has been cleared; both callers
     * then do nothing.
     */
    private fun getOverlayView(): View? {
        return overlayViewRef?.get()
    }

    //Maps adUnitId to its MaxAdView
    private val adViews = HashMap<String, MaxAdView?>()

    //Maps adUnitId to the activity its MaxAdView was created for
    private val adViewActivities = HashMap<String, WeakReference<Activity>>()

    /**
     * The containsKey check makes a missing id and a null value both return null.
     */
    private fun getAdViewForAdUnitId(adUnitId: String): MaxAdView? {
        return if (adViews.containsKey(adUnitId)) adViews[adUnitId]
        else null
    }

    /**
     * Writes and reads back, logging an error if the stored view is not the same instance.
     */
    private fun putAdView(adUnitId: String, adView: MaxAdView) {
        adViews[adUnitId]=adView
        val success = adViews[adUnitId]
        if (success == null || success !== adView) {
            Logger2.e("Mediation: Max:", "MaxBanners: Banner updateAdUnitIdToViewMap could not write to map")
        }
    }
}
