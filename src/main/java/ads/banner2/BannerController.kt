package ads.banner2

import admob.AdmobAdsManager
import admob.AdmobFunctionality
import admon.mediation.ActivityHolder
import admon.model.AdUnitData
import ads.data.AdData2
import ads.decision.DecisionMaker
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import app.net2.Logger2
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * The AdMob twin of ads.belvavo.BannerController: one AdMob banner per ad unit name, all held in
 * AdmobFunctionality's shared banner container, with their events handed to AdmobAdsManager.
 */
class BannerController(
    private val admobAds: AdmobAdsManager,
    private val decisionMaker: DecisionMaker
) {
    private val banners = mutableMapOf<String, AdmobBannerAd>()

    fun hideBannerAd(adUnitName: String): Boolean {
        return try {
            banners[adUnitName]?.run {
                hideBannerAd()
                return true
            } ?: false
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exeption occurred", e)
            false
        }
    }

    fun loadBannerAd(adUnit: AdUnitData): Boolean {
        Logger2.d("BelvaVo:", "admob: banner: sending load call: " + adUnit.name)
        return try {
            val banner = banners[adUnit.name] ?: AdmobBannerAd(this, adUnit.name)
            banners[adUnit.name] = banner
            banner.loadBannerAd(adUnit)
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exeption occurred", e)
            false
        }
    }

    fun onAdClicked(adUnitName: String) = admobAds.onAdClicked(adUnitName)

    fun onAdClosed(adUnitName: String) = admobAds.onAdClosed(adUnitName)

    fun onAdFailedToLoad(adUnitName: String, errorString: String) = admobAds.onAdFailedToLoad(adUnitName, errorString)

    fun onAdImpression(adUnitName: String, adData: AdData2) = admobAds.onAdImpression(adUnitName, adData)

    fun onAdOpened(adUnitName: String, adData: AdData2) = admobAds.onAdOpened(adUnitName, adData)

    fun onRevenuePaid(adUnitName: String, revenue: Double, adData: AdData2) = admobAds.onRevenuePaid(adUnitName, revenue, adData)

    /**
     * Like the MAX banner: a load of the banner that is in view is shown at once when banners
     * auto-refresh.
     */
    fun onAdLoaded(adUnitName: String, adData: AdData2) {
        admobAds.onAdLoaded(adUnitName, adData)
        if (decisionMaker.bannerAdModel.shouldAutoRefreshBanners()
            && (decisionMaker.bannerController.adUnitNameInView == adUnitName)) {
            val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
            showAd(adUnit)
        }
    }

    fun showAd(adUnit: AdUnitData): Boolean {
        try {
            Logger2.d("BelvaVo:", "admob: banner: showAd: " + adUnit.name)
            val banner = banners[adUnit.name] ?: return false
            if (banner.isBannerLoaded()) {
                // One banner is on screen at a time in the shared container.
                for ((name, other) in banners) {
                    if (name != adUnit.name) other.hideBannerAd()
                }
                return banner.showBannerAd()
            }
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "Exeption occurred", e)
        }
        return false
    }
}

/**
 * One AdMob banner view: created on the first load inside the shared container, kept GONE until
 * shown; loads carry the unit's floor and the consent extras.
 */
class AdmobBannerAd(private val controller: BannerController, private val adUnitName: String) {
    @Volatile
    private var adView: AdView? = null
    private var loaded = false

    private fun adInfo(): AdData2 = AdmobFunctionality.getAdInfoFromAdObj(adView?.responseInfo)

    private fun createAdView(adUnitId: String, activity: Activity) {
        Logger2.d("BelvaVo:", "admob: banner: creatingAdView: $adUnitName")
        val container = AdmobFunctionality.getSharedBannerContainer() ?: return
        val metrics = activity.resources.displayMetrics
        val widthDp = (metrics.widthPixels / metrics.density).toInt()
        val view = AdView(activity)
        view.adUnitId = adUnitId
        view.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp))
        view.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        view.visibility = View.GONE
        view.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Logger2.d("BelvaVo:", "admob: banner: onAdLoaded $adUnitName")
                loaded = true
                controller.onAdLoaded(adUnitName, adInfo())
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Logger2.d("BelvaVo:", "admob: banner: onAdLoadFailed: $adUnitName error:${loadAdError.message}")
                loaded = false
                controller.onAdFailedToLoad(adUnitName, loadAdError.message)
            }

            override fun onAdImpression() {
                controller.onAdImpression(adUnitName, adInfo())
            }

            override fun onAdClicked() {
                controller.onAdClicked(adUnitName)
            }

            override fun onAdOpened() {
                controller.onAdOpened(adUnitName, adInfo())
            }

            override fun onAdClosed() {
                controller.onAdClosed(adUnitName)
            }
        }
        view.setOnPaidEventListener { adValue ->
            // Micros to currency units, as for AdMob rewarded.
            controller.onRevenuePaid(adUnitName, adValue.valueMicros.toDouble() / 1000000, adInfo())
        }
        container.addView(view)
        adView = view
    }

    fun isBannerLoaded(): Boolean = loaded

    fun loadBannerAd(adUnit: AdUnitData): Boolean {
        return try {
            val activity = ActivityHolder.getInstance().activity ?: return false
            activity.runOnUiThread {
                // Drop a view that belongs to an earlier activity so a new one is made for this activity
                adView?.takeIf { it.context !== activity }?.let {
                    (it.parent as? FrameLayout)?.removeView(it)
                    it.destroy()
                    adView = null
                    loaded = false
                }
                if (adView == null) createAdView(adUnit.adUnitId, activity)
                adView?.loadAd(AdmobFunctionality.createAdRequestWithConsentParams(adUnit.cpmFloor, adUnitName).build())
            }
            // True means the load was posted; the outcome comes through the listener.
            true
        } catch (e: Exception) {
            Logger2.e("BelvaVo:", "admob: banner: load failed", e)
            false
        }
    }

    fun showBannerAd(): Boolean {
        Logger2.d("BelvaVo:", "admob: banner: showCall: $adUnitName")
        if (adView == null || !loaded) return false
        val activity = ActivityHolder.getInstance().activity ?: return false
        activity.runOnUiThread {
            (adView?.parent as? View)?.visibility = View.VISIBLE
            adView?.visibility = View.VISIBLE
            adView?.resume()
        }
        return true
    }

    fun hideBannerAd() {
        val activity = ActivityHolder.getInstance().activity ?: return
        activity.runOnUiThread {
            val view = adView ?: return@runOnUiThread
            if (view.visibility == View.VISIBLE) {
                view.visibility = View.GONE
                view.pause()
                (view.parent as? View)?.visibility = View.GONE
            }
        }
    }
}
