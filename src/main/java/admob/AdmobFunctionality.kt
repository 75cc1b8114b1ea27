/*
 * Starts the Google Mobile Ads SDK once on an IO task and records when it finishes. It also builds
 * ad requests that carry a floor and consent extras, and keeps one banner container view in the
 * current activity. Initialization, the ad inspector and the banner container all take the
 * activity from ActivityHolder. The companion members are static state shared by every caller.
 * This includes the consent flag that setConsentStatus writes and createAdRequestWithConsentParams
 * reads for each request. The banner container is found again by its view tag, so all banners
 * share the one FrameLayout.
 */
package admob

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation as AdSdkInstance
import ads.data.AdData2
import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.net2.Logger2
import app.net2.TaskScheduler
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.initialization.InitializationStatus

open class AdmobFunctionality {
    /**
     * Set only in the MobileAds completion callback, and read through initializationStatus.
     */
    var isAdmobInitialized = false
    /**
     * Stops MobileAds.initialize from being started twice; it is checked and set inside the IO
     * task.
     */
    var sdkInitStarted = false

    val initializationStatus: Boolean
        get() = isAdmobInitialized

    /**
     * Returns false when no activity is held. Otherwise it returns true right after scheduling,
     * even when an earlier call already started initialization. onInitialized is called only by
     * the run that started it.
     */
    fun initializeGoogleSdk(admobInitCallback: InitListener2): Boolean {
        Logger2.d("BelvaVo:", "Initializing admobSdk")
        val act = ActivityHolder.getInstance().activity ?: return false
        TaskScheduler.launchIO {
            if (sdkInitStarted) return@launchIO
            sdkInitStarted = true
            Logger2.d("BelvaVo:", "Initializing admobSdk 2")
            // The flag is set before onInitialized is called, so sdkInitStatus is already true
            // when the decision maker is notified.
            MobileAds.initialize(act) { adapterStatuses: InitializationStatus ->
                Logger2.d("BelvaVo:", "admobSdk Init complete, sending Init complete callback")
                isAdmobInitialized = true
                val statusMap = adapterStatuses.adapterStatusMap
                // Logs the initialization state of each mediation adapter the SDK reports.
                for (className in statusMap.keys) {
                    val status = statusMap[className]
                    Logger2.d(
                        "BelvaVo:",
                        "Adapter: $className, Status: ${status!!.initializationState}"
                    )
                }
                admobInitCallback.onInitialized()
            }
        }
        return true
    }

    fun showMediationDebugger() {
        val act = ActivityHolder.getInstance().activity
        // Opens the ad inspector on the current activity and logs whatever error the inspector
        // reports back.
        MobileAds.openAdInspector(act!!) { error: AdInspectorError? ->
            Logger2.d("BelvaVo:", "error in opening mediation debugger: $error")
        }
    }

    companion object {
        /**
         * Returns null when no activity is held; otherwise it looks for the container tagged
         * "admob_banner_container" under the content view.
         */
        fun getSharedBannerContainer(): FrameLayout? {
            val activity = ActivityHolder.getInstance().activity
            if (activity == null) return null

            // The lock serializes lookups, so concurrent callers do not interleave their searches.
            synchronized(lock) {
                val rootView = activity.findViewById<View>(android.R.id.content) as ViewGroup
                var bannerContainer = rootView.findViewWithTag<View>("admob_banner_container")
                if (bannerContainer == null) {
                    // Create a single shared container for all banners
                    activity.runOnUiThread {
                        // The tag is looked up again on the UI thread, so a container added in the
                        // meantime is reused instead of a second one being added.
                        bannerContainer = rootView.findViewWithTag<View>("admob_banner_container")
                            ?: createSharedBannerContainer(activity, rootView)
                    }
                }
                return bannerContainer as FrameLayout?
            }
        }

        private fun createSharedBannerContainer(
            activity: Activity,
            rootView: ViewGroup
        ): FrameLayout {
            // Create a FrameLayout to hold the banners
            val bannerContainer = FrameLayout(activity)

            // The container spans the full width, and its height wraps the banner inside it.
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )

            // Top or bottom placement comes from the mediation config and is fixed when the
            // container is created.
            val admonConfig = AdSdkInstance.getInstance().admonConfig

            // Position based on config
            params.gravity =
                if (admonConfig.mediationBannerPlacementAtTop()) Gravity.TOP else Gravity.BOTTOM

            bannerContainer.layoutParams = params

            // Hide it initially
            bannerContainer.visibility = View.GONE

            // Store reference in tag so we can find it again
            bannerContainer.tag = "admob_banner_container"

            // Add to root view
            rootView.addView(bannerContainer)

            Logger2.d("BelvaVo:", "banner: AdmobFunctionality: shared banner container created with tag")

            return bannerContainer
        }

        private val lock = Any()
        /**
         * Defaults to granted, so no npa or rdp extras are added until setConsentStatus(false) is
         * called.
         */
        private var userConsentGranted = true

        var userConsentStatus: Boolean
            get() = userConsentGranted
            set(status) {
                userConsentGranted = status
            }

        fun createAdRequestWithConsentParams(cpmFloor: String, adUnitName: String): AdRequest.Builder {
            val builder = AdRequest.Builder()

            val networkExtras = Bundle()

            val floorPrice = cpmFloor.toDouble().toBigDecimal().movePointRight(2).toInt()
            Logger2.d("BelvaVo:", "assigning floorValue " + floorPrice + " to adUnit: " + adUnitName)
            networkExtras.putString("rusd", floorPrice.toString())

            // Without user consent, request non-personalized ads
            if (!userConsentStatus) {
                networkExtras.putString("npa", "1")
            }

            // Without user consent, restrict data processing
            if (!userConsentStatus) {
                networkExtras.putInt("rdp", 1)
            }

            // Extras are attached for the AdMob adapter, and the builder is returned unbuilt for
            // the caller to finish.
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, networkExtras)
            return builder
        }

        fun setConsentStatus(status: Boolean) {
            userConsentStatus = status
        }

        /**
         * Null response info gives an empty AdData2. When no adapter response is loaded, the
         * source name and instance id are null while responseId is kept.
         */
        fun getAdInfoFromAdObj(adValue: ResponseInfo?): AdData2 {
            if (adValue != null) {
                return AdData2(adValue.loadedAdapterResponseInfo?.adSourceName, adValue.responseId, adValue.loadedAdapterResponseInfo?.adSourceInstanceId)
            }
            return AdData2()
        }
    }
}
