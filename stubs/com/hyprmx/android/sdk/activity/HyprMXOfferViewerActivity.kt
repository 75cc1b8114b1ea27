// Stand-in for the HyprMX SDK (com.hyprmx.android:HyprMX-SDK, not served): the full-screen offer screen that the SDK starts for an ad; it builds the SDK's view controller for the ad's view model and hands it the screen's lifecycle.
package com.hyprmx.android.sdk.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ad.BaseAd
import app.events.ActivityResultListener
import app.imagecache.InternetConnectionDialog
import app.network.NetworkConnectionMonitor
import app.offer.Ad
import app.offer.AppInfo
import app.offer.BaseViewController
import app.offer.CurrentAdState
import app.offer.EventController
import app.offer.ThankYouViewController
import app.offer.WebTrafficPresenter
import app.offer.model.WebTrafficOffer
import app.sdk.init.SdkState
import app.viewmodel.ViewModelHolder
import app.webview.WebViewProvider

open class HyprMXOfferViewerActivity : AppCompatActivity(), AppInfo, ActivityResultListener, InternetConnectionDialog,
    EventController {
    private var controller: BaseViewController? = null

    /** A web-traffic offer gets the web-traffic screen, any other the offer page that ends on the thank-you page. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = CurrentAdState.adViewModel ?: return
        val session = SdkState.controller ?: return
        val module = session.applicationModule
        val webViews = WebViewProvider(this, session.preloadController)
        val offer = viewModel.offer
        controller = if (offer is WebTrafficOffer) {
            WebTrafficPresenter(
                this, savedInstanceState, module.sdkConfiguration().distributorId,
                Ad(viewModel.getOfferId(), offer.orientation, null, offer.userAgent, offer.footer, offer.header),
                this, this, session.preloadController.imageCacheManager, webViews, this, ViewModelHolder(this),
                module.powerSaveModeListener(), module.scope(), NetworkConnectionMonitor(this), this,
                viewModel.eventPublisher, viewModel
            )
        } else {
            ThankYouViewController(
                this, savedInstanceState, BaseAd(viewModel.getOfferId(), offer.orientation, null), this, webViews,
                module.clientErrorController(), this, ViewModelHolder(this), module.powerSaveModeListener(),
                module.scope(), NetworkConnectionMonitor(this), this, viewModel.eventPublisher, viewModel
            )
        }.also { it.handleCreate() }
    }

    override fun onResume() {
        super.onResume()
        controller?.onResume()
    }

    override fun onPause() {
        controller?.onPause()
        super.onPause()
    }

    override fun onStop() {
        controller?.handleStop()
        super.onStop()
    }

    override fun onDestroy() {
        controller?.handleDestroy()
        super.onDestroy()
    }

    /** This screen shows no connection dialog of its own. */
    override fun hideConnectionDialog() = Unit
}
