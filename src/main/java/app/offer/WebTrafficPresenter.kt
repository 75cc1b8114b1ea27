/*
 * Runs a full-screen web traffic offer. It builds the layout that holds the web view, the header
 * fragment and the footer fragment, and it drives the header's countdown. Suspend methods switch
 * to the main thread before they touch views or the timer. The countdown state is countdownSeconds
 * plus a single timerController job: starting or pausing cancels the running job, and reaching
 * zero shows the next button and tells the shared connector the minimum time is over. setupLayout
 * must run before any lateinit header, footer or container member is used.
 */
package app.offer

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import app.ad.view.FullScreenConnector
import app.events.ActivityResultListener
import app.events.EventPublisher
import app.imagecache.ImageCache
import app.imagecache.InternetConnectionDialog
import app.imagecache.applyWindowInsetsPadding
import app.network.NetworkConnectionMonitor
import app.resources.R
import app.ui.HeaderPresenter
import app.ui.WebTrafficHeaderState
import app.viewmodel.ViewModelHolder
import app.webview.WebViewInstance
import app.webview.WebViewProvider
import com.hyprmx.android.sdk.footer.FooterContract
import com.hyprmx.android.sdk.footer.FooterFragment
import com.hyprmx.android.sdk.header.WebTrafficHeaderFragment
import com.hyprmx.android.sdk.utility.HyprMXLog
import footer.FooterPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import powersave.LifecycleListener
import java.util.Locale
import java.util.UnknownFormatConversionException

class WebTrafficPresenter(
    activity: AppCompatActivity,
    bundle: Bundle?,
    distributorId: String,
    ad: Ad,
    viewControllerListener: AppInfo,
    eventController: EventController,
    private val imageCacheManager: ImageCache,
    webViewFactory: WebViewProvider,
    activityResultListener: ActivityResultListener,
    sessionHolder: ViewModelHolder?,
    powerSaveMode: LifecycleListener,
    scope: CoroutineScope,
    networkConnectionMonitor: NetworkConnectionMonitor,
    internetConnectionDialog: InternetConnectionDialog,
    eventPublisher: EventPublisher,
    fullScreenSharedConnector: FullScreenConnector
) : BaseViewController(
    activity,
    bundle,
    viewControllerListener,
    activityResultListener,
    powerSaveMode,
    webViewFactory,
    sessionHolder,
    ad,
    scope,
    networkConnectionMonitor,
    internetConnectionDialog,
    eventPublisher,
    fullScreenSharedConnector
), FooterContract.URLPresenter, FooterContract.NavigationPresenter, HeaderPresenter {
    internal val ad: Ad = ad
    /**
     * Seconds left on the countdown. The timer job decrements it, and setCountdownSeconds can
     * overwrite it while that job is running.
     */
    var countdownSeconds = 0
    /**
     * The running countdown coroutine, if any. It is cancelled on pause and before a new countdown
     * is launched.
     */
    internal var timerController: Job? = null
    lateinit var webTrafficHeaderPresenter: WebTrafficHeaderState
    lateinit var footerPresenter: FooterPresenter
    lateinit var webTrafficLayout: RelativeLayout
    lateinit var webTrafficContainer: RelativeLayout
    lateinit var offerContainer: RelativeLayout
    lateinit var webTrafficHeaderFragment: WebTrafficHeaderFragment
    lateinit var footerFragment: FooterFragment
    /**
     * When true, the next replaceWebView destroys the old web view through destroyWebView on the
     * IO dispatcher and then clears this flag.
     */
    var needsReload: Boolean = false

    override suspend fun sendScript(script: String) = withContext(Dispatchers.Main) {
        resetWebTrafficHeader(script)
    }

    override fun dispatchMessage(url: String?) = Unit

    /**
     * The script runs as a javascript: string; a null script becomes the literal text "null".
     */
    override fun dispatchError(script: String?) {
        webView.evaluateJavascript("javascript:$script")
    }

    /**
     * Cancelling leaves countdownSeconds as it is, so a resume continues from there. A cancel
     * during the delay skips that second's decrement.
     */
    override suspend fun pauseCountdown() = withContext(Dispatchers.Main) {
        HyprMXLog.d("Pausing Countdown Timer")
        timerController?.cancel()
        webTrafficHeaderPresenter.resetNextButtonActions()
    }

    override suspend fun refreshHeader() = pauseCountdown()

    /**
     * ResumeCountdownAction calls setCountdown with the current seconds, which restarts the timer
     * job.
     */
    override suspend fun resumeCountdown() = withContext(Dispatchers.Main) {
        ResumeCountdownAction(this@WebTrafficPresenter).invoke()
    }

    override suspend fun setCountdown(count: Int) = withContext(Dispatchers.Main) {
        countdownSeconds = count
        startCountdown()
    }

    override suspend fun startCountdown() = withContext(Dispatchers.Main) {
        // Counts down once a second; at zero the next button shows and the view model hears the
        // page's minimum time is over.
        timerController?.cancel()
        // The job is a child of this withContext block, so startCountdown (and setCountdown and
        // resumeCountdown) suspends until the countdown ends or is cancelled.
        timerController = launch {
            // With 3 seconds, the header shows :03, :02 and :01 one second apart, and the loop
            // then exits at 0. With 0 or fewer seconds, it goes straight to the next button.
            while (countdownSeconds > 0) {
                updateCountdownText()
                delay(1000)
                countdownSeconds--
            }
            webTrafficHeaderPresenter.view.hideCountDown()
            webTrafficHeaderPresenter.view.showNextButton()
            fullScreenSharedConnector.onWebTrafficMinTimeComplete()
        }
    }

    /**
     * Only the number and the text change here; the timer is neither started nor cancelled, so a
     * running job keeps counting from the new value.
     */
    override suspend fun setCountdownSeconds(number: Int) = withContext(Dispatchers.Main) {
        countdownSeconds = number
        updateCountdownText()
    }

    override suspend fun setActive(active: Boolean) = withContext(Dispatchers.Main) {
        webTrafficHeaderPresenter.isActive = active
    }

    private fun updateCountdownText() {
        // Split the remaining seconds into hours, minutes and seconds
        val seconds = countdownSeconds % 60
        val totalMinutes = (countdownSeconds - seconds) / 60
        val minutes = totalMinutes % 60
        val hours = (totalMinutes - minutes) / 60
        // With 3725 seconds: seconds is 5, totalMinutes is 62, minutes is 2 and hours is 1, giving
        // "1:02:05". With 125 seconds the text is "2:05", and with 45 it is ":45".
        val currentTime =
            if (hours > 0) {
                String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
            } else if (minutes > 0) {
                String.format(Locale.US, "%d:%02d", minutes, seconds)
            } else {
                String.format(Locale.US, ":%02d", seconds)
            }
        val time = StringBuilder()
            .append(currentTime)
            .toString()
        // While the countdown shows, the finish button, the next button and the spinner are all
        // hidden.
        webTrafficHeaderPresenter.view.hideFinishButton()
        webTrafficHeaderPresenter.view.hideNextButton()
        webTrafficHeaderPresenter.view.hideProgressSpinner()
        try {
            // The header's format string receives the time as its argument. If the format has an
            // unknown conversion, the plain time text is shown instead.
            val formattedTime = String.format(webTrafficHeaderPresenter.headerData.format, time)
            webTrafficHeaderPresenter.view.setCountDown(formattedTime)
        } catch (e: UnknownFormatConversionException) {
            HyprMXLog.e("UnknownFormatConversionException formatting time.  Using default time format.")
            webTrafficHeaderPresenter.view.setCountDown(time)
        }
    }

    override suspend fun processOfferUrl(url: String) = withContext(Dispatchers.Main) {
        super.processOfferUrl(url)
    }

    /**
     * Nothing is rebuilt from the bundle here; the shared connector is released.
     */
    override fun restoreState(savedInstanceState: Bundle) {
        fullScreenSharedConnector.release()
    }

    override suspend fun setOfferVisible(show: Boolean) = withContext(Dispatchers.Main) {
        // INVISIBLE, unlike GONE, keeps the container's space in the layout while it is hidden.
        offerContainer.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    override suspend fun trackWebTrafficEvent(
        eventName: String,
        pageNumber: Int,
        clickUrl: String
    ) = withContext(Dispatchers.Main) {
        // The page is opened with the ad's user agent and the click URL for the given page number.
        openWebPage(pageNumber, ad.userAgent, clickUrl)
    }

    override suspend fun setFooterVisible(show: Boolean) = withContext(Dispatchers.Main) {
        footerPresenter.setVisible(show)
    }

    override fun didTapURL(url: String) {
        HyprMXLog.d("did tap url $url")
        fullScreenSharedConnector.openUrl(url)
    }

    /**
     * Swaps the web view for a fresh WebViewInstance at the same place in the container. The old
     * layout params are read before removal and reused for the new view. The method touches views
     * without switching to the main thread, so callers must already be on it.
     */
    suspend fun replaceWebView() {
        val layoutParams = webView.layoutParams
        webTrafficContainer.removeView(webView)
        // The flag decides how the old view is torn down: through destroyWebView off the main
        // thread, or by stopping its load and destroying it directly.
        if (needsReload) {
            needsReload = false
            withContext(Dispatchers.IO) {
                destroyWebView(this@WebTrafficPresenter)
            }
        } else {
            webView.getWebView().stopLoading()
            webView.destroy()
        }
        webView =
            WebViewInstance(
                activity.baseContext
            )
        // The new view is set up with both offer ids and linked to the activity before it is
        // added, so it is fully set up by the time it appears.
        webView.setup(fullScreenSharedConnector.getOfferId(), baseAd.getOfferId())
        webView.setContainingActivity(activity)
        webTrafficContainer.addView(webView, layoutParams)
    }

    override fun didTapBack() {
        webView.getWebView().goBack()
    }

    override fun didTapForward() {
        webView.getWebView().goForward()
    }

    override fun didTapIcon(index: Int) {
        HyprMXLog.d("did tap icon at index $index")
        // An icon tap only passes its index to the shared connector as the page index.
        fullScreenSharedConnector.setPageIndex(index)
    }

    override fun handleDestroy() {
        // The web view is detached from the container before the base teardown, but only while it
        // still has a parent.
        if (webView.parent != null) {
            webTrafficContainer.removeView(webView)
        }
        super.handleDestroy()
    }

    override fun setupLayout() {
        super.setupLayout()
        // The web traffic layout is inflated into the base layout, so super.setupLayout runs
        // first.
        webTrafficLayout = activity.layoutInflater.inflate(
            R.layout.webtraffic_layout,
            layout,
            true
        ).findViewById(R.id.hyprmx_webtraffic)
        webTrafficContainer = webTrafficLayout.findViewById(R.id.webtraffic_container)
        // The placeholder stub is swapped for webView, which keeps the stub's layout params and so
        // its position.
        val stubView = webTrafficContainer.findViewById<View>(R.id.webview_stub)
        val lp = stubView.layoutParams
        webTrafficContainer.removeView(stubView)
        webTrafficContainer.addView(webView, lp)
        offerContainer = webTrafficLayout.findViewById(R.id.offer_container)
        val videoContainer =
            webTrafficLayout.findViewById<View>(R.id.fullScreenVideoContainer) as RelativeLayout
        // Padding for display cutouts and system bars keeps the offer content clear of them.
        offerContainer.applyWindowInsetsPadding(
            WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars()
        )
        // Both fragments are looked up by id in the inflated layout, so these casts depend on that
        // layout declaring them.
        footerFragment =
            activity.supportFragmentManager.findFragmentById(R.id.footer_fragment) as FooterFragment
        webTrafficHeaderFragment =
            activity.supportFragmentManager.findFragmentById(R.id.header_fragment) as WebTrafficHeaderFragment
        footerPresenter =
            FooterPresenter(
                this,
                this,
                ad.details,
                footerFragment, true, imageCacheManager
            )
        // The header state starts from the ad's header data and the connector's current active
        // flag; setActive changes that flag later.
        webTrafficHeaderPresenter =
            WebTrafficHeaderState(
                ad.headerData,
                webTrafficHeaderFragment,
                fullScreenSharedConnector.isActive(),
                this
            )
    }
}
