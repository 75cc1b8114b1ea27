/*
 * Shows an ad's thank-you page once payout is done. setupLayout puts the web view in a black
 * container padded clear of cutouts and system bars, then adds an invisible container.
 * restoreState checks the shared connector. If payout is not complete, or the thank-you URL is
 * null, it closes the ad, clears the session and finishes the activity. The null-URL case is also
 * reported as an internal error. Otherwise it loads the URL. Page messages are ignored, and error
 * scripts run as JavaScript.
 */
package app.offer

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.RelativeLayout.LayoutParams
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import app.R
import app.ad.BaseAd
import app.ad.view.FullScreenConnector
import errorcapture.ClientErrorController
import app.events.ActivityResultListener
import app.events.EventPublisher
import app.imagecache.HyprMXErrorType
import app.imagecache.InternetConnectionDialog
import app.imagecache.applyWindowInsetsPadding
import app.network.NetworkConnectionMonitor
import powersave.LifecycleListener
import app.viewmodel.ViewModelHolder
import app.webview.WebViewProvider
import app.webview.loadJavascript
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope

/**
 * All dependencies go to BaseViewController; only clientErrorController is kept here, for
 * reporting a missing thank-you URL.
 */
internal class ThankYouViewController(
    activity: AppCompatActivity,
    savedInstanceState: Bundle?,
    ad: BaseAd,
    hyprMXBaseViewControllerListener: AppInfo,
    webViewFactory: WebViewProvider,
    private val clientErrorController: ClientErrorController,
    activityResultListener: ActivityResultListener,
    viewModelHolder: ViewModelHolder?,
    powerSaveMode: LifecycleListener,
    scope: CoroutineScope,
    networkConnectionMonitor: NetworkConnectionMonitor,
    internetConnectionDialog: InternetConnectionDialog,
    eventPublisher: EventPublisher,
    fullScreenSharedConnector: FullScreenConnector
) : BaseViewController(
    activity,
    savedInstanceState,
    hyprMXBaseViewControllerListener,
    activityResultListener,
    powerSaveMode,
    webViewFactory,
    viewModelHolder,
    ad,
    scope,
    networkConnectionMonitor,
    internetConnectionDialog,
    eventPublisher,
    fullScreenSharedConnector
) {
    /**
     * Assigned in setupLayout; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var offerContainer: RelativeLayout
    private lateinit var hiddenContainer: RelativeLayout

    override fun setupLayout() {
        super.setupLayout()

        offerContainer = RelativeLayout(activity).apply {
            id = R.id.offerContainer
            setBackgroundColor(Color.BLACK)
            layout.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

            // The web view gets this id and a black background before it is added as a full-size
            // child of offerContainer.
            webView.id = R.id.offerWebView
            webView.setBackgroundColor(Color.BLACK)
            addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }

        // Add insets to prevent intrusion from notches.
        offerContainer.applyWindowInsetsPadding(
            WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars()
        )

        // INVISIBLE still takes part in layout, unlike GONE.
        hiddenContainer = RelativeLayout(activity).apply {
            id = R.id.hiddenContainer
            visibility = View.INVISIBLE
            setBackgroundColor(Color.BLACK)
        }

        // Added after offerContainer, so in this layout it is drawn above it.
        layout.addView(hiddenContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun restoreState(savedInstanceState: Bundle) {
        // An unpaid offer is not resumed: the ad is reported closed, stop is requested and the
        // activity finishes.
        if (!fullScreenSharedConnector.isPayoutComplete()) {
            fullScreenSharedConnector.onAdClosed()
            isStopRequested = true
            // Finishes the tracker's adSession before nulling it and the holder's session, so no
            // finished session stays referenced.
            viewModelHolder?.let { holder ->
                holder.session?.let { tracker ->
                    tracker.adSession?.finish()
                    tracker.adSession = null
                }
                holder.session = null
            }
            activity.finish()
            return
        }
        // A paid offer without a thank-you URL is reported as an internal SDK error, then torn
        // down the same way as an unpaid one.
        if (fullScreenSharedConnector.thankYouUrl() == null) {
            clientErrorController.sendClientError(
                HyprMXErrorType.HYPRErrorTypeSDKInternalError,
                "thank you url cannot be null, when payout is complete.",
                4
            )
            fullScreenSharedConnector.onAdClosed()
            isStopRequested = true
            viewModelHolder?.let { holder ->
                holder.session?.let { tracker ->
                    tracker.adSession?.finish()
                    tracker.adSession = null
                }
                holder.session = null
            }
            activity.finish()
            return
        }
        HyprMXLog.d("loading thank you url")
        // Reached only with payout complete and a non-null URL; the URL is fetched again and
        // loaded with a null second argument.
        fullScreenSharedConnector.thankYouUrl()?.let { webView.loadPage(it, null) }
    }

    /**
     * Messages from the page are dropped in this controller.
     */
    override fun dispatchMessage(message: String?) {
        // noop
    }

    /**
     * Prefixes the script with "javascript:" so the web view runs it as a JavaScript URL.
     */
    override fun dispatchError(script: String?) {
        loadJavascript(webView, "javascript:$script")
    }
}
