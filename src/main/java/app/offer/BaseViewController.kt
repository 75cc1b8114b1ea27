/*
 * Abstract base for a full-screen offer screen. It builds the activity's layout, locks
 * orientation, and forwards most ad-interface calls unchanged to fullScreenSharedConnector. It
 * also carries out the actions the page's script requests through ScopedAdPresenter: dialogs,
 * browsers, share sheet, calendar, image saving and OM sessions. Coroutines run on job plus
 * mainDispatcher, so cancelling job stops them all. handleCreate must run before handleStop or
 * onGlobalLayout, because those read the lateinit layout that setupLayout assigns. Subclasses
 * supply dispatchMessage and dispatchError, which receive page errors such as failed browser
 * launches.
 */
package app.offer

import android.app.AlertDialog
import android.content.Context
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import app.ad.BaseAd
import app.offer.model.Orientation
import app.ad.view.FullScreenConnector
import app.ad.view.FullScreenSharedConnector
import app.ad.view.AdPresenter
import app.ad.view.ScopedAdPresenter
import app.events.ActivityResultListener
import app.events.EventPublisher
import app.imagecache.InternetConnectionDialog
import app.imagecache.ImageSaver
import app.imagecache.saveImage
import app.imagecache.DetachableClickListener
import app.imagecache.adjustSizeRatio
import app.lifecycle.LifecycleEventAdapter
import app.lifecycle.Logger
import app.network.NetworkConnectionMonitor
import app.network.NetworkConnectionListener
import app.network.NetworkController
import app.overlay.DefaultImageCapturer
import app.overlay.DefaultOverlay
import app.overlay.ImageCapturer
import app.overlay.Overlay
import powersave.LifecycleListener
import app.resources.AdConstants
import app.sdk.init.AppDetailsListener
import app.sdk.init.SdkController
import app.service.ErrorDialog
import app.service.ErrorDialogHost
import app.service.Router
import app.service.RouterHost
import app.viewmodel.ViewModelHolder
import app.webview.WebViewInstance
import app.webview.WebViewProvider
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.math.floor
import org.json.JSONObject
import app.offer.reportPowerState as sendPowerState

/**
 * The primary constructor takes every collaborator explicitly. job parents each coroutine launched
 * from this scope, and mainDispatcher is where those coroutines run.
 */
abstract class BaseViewController(
    val activity: AppCompatActivity,
    val savedState: Bundle?,
    val hyprMXBaseViewControllerListener: AppInfo,
    val activityResultListener: ActivityResultListener,
    val powerSaveMode: LifecycleListener,
    webViewFactory: WebViewProvider,
    val viewModelHolder: ViewModelHolder?,
    val baseAd: BaseAd,
    scope: CoroutineScope,
    val mainDispatcher: CoroutineDispatcher,
    val networkConnectionMonitor: NetworkConnectionMonitor,
    val internetConnectionDialog: InternetConnectionDialog,
    val job: Job,
    eventPublisher: EventPublisher,
    val lifecycleEventAdapter: Logger,
    val hyprMXOverlay: Overlay,
    val imageCapturer: ImageCapturer,
    val fullScreenSharedConnector: FullScreenConnector
) : ViewTreeObserver.OnGlobalLayoutListener, LifecycleObserver, RouterHost, ErrorDialogHost, CoroutineScope,
    InternetConnectionDialog, NetworkConnectionListener, Logger, ImageCapturer, AdPresenter, FullScreenSharedConnector, AppDetailsListener {

    /**
     * Fills in the defaults. Coroutines run on Dispatchers.Main under a SupervisorJob that is a
     * child of the scope's Job, so one failing child does not cancel its siblings, but cancelling
     * the scope cancels them all. Logging goes through a LifecycleEventAdapter, with a
     * DefaultOverlay and DefaultImageCapturer. If the scope has no Job, the SupervisorJob has no
     * parent.
     */
    constructor(
        activity: AppCompatActivity,
        savedState: Bundle?,
        hyprMXBaseViewControllerListener: AppInfo,
        activityResultListener: ActivityResultListener,
        powerSaveMode: LifecycleListener,
        webViewFactory: WebViewProvider,
        viewModelHolder: ViewModelHolder?,
        baseAd: BaseAd,
        scope: CoroutineScope,
        networkConnectionMonitor: NetworkConnectionMonitor,
        internetConnectionDialog: InternetConnectionDialog,
        eventPublisher: EventPublisher,
        fullScreenSharedConnector: FullScreenConnector
    ) : this(
        activity,
        savedState,
        hyprMXBaseViewControllerListener,
        activityResultListener,
        powerSaveMode,
        webViewFactory,
        viewModelHolder,
        baseAd,
        scope,
        Dispatchers.Main,
        networkConnectionMonitor,
        internetConnectionDialog,
        SupervisorJob(scope.coroutineContext[Job]),
        eventPublisher,
        LifecycleEventAdapter(eventPublisher, scope),
        DefaultOverlay(activity, true, 2),
        DefaultImageCapturer(),
        fullScreenSharedConnector
    )

    // region Lifecycle Events

    final override fun onResume() = fullScreenSharedConnector.onResume()
    final override fun onPause() = fullScreenSharedConnector.onPause()

    /**
     * Layout is built first so that the lateinit layout exists before anything reads it. State is
     * restored last, after layout and orientation are in place.
     */
    fun handleCreate() {
        lifecycleEventAdapter.logEvent("onCreate")
        setupLayout()

        // PORTRAIT and LANDSCAPE lock to fixed orientations; any other rotation leaves the
        // activity's orientation as it is.
        when (baseAd.rotation) {
            Orientation.PORTRAIT -> (hyprMXBaseViewControllerListener as HyprMXOfferViewerActivity)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            Orientation.LANDSCAPE -> (hyprMXBaseViewControllerListener as HyprMXOfferViewerActivity)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            else -> {
            }
        }

        // restoreState is called only when the activity was recreated with a saved Bundle.
        savedState?.let { restoreState(it) }
    }

    /**
     * Undoes what the init block and dialogs set up: drops the app-details listener and dismisses
     * the error, cancel and connection dialogs.
     */
    open fun handleDestroy() {
        lifecycleEventAdapter.logEvent("onDestroy")
        SdkController.getInstance().appDetailsPublisher?.removeListener(this)

        // The cast holds because router is built with an ErrorDialog as its error channel.
        val dialog = (router.errorChannel as ErrorDialog).dialog
        dialog?.dismiss()
        offerCancelDialog?.dismiss()
        internetConnectionDialog.hideConnectionDialog()

        // The pause is launched before the destroy, and both run on this scope's main dispatcher.
        launch { destroyOrPauseView(destroy = false) }
        launch { destroyOrPauseView(destroy = true) }
    }

    /**
     * Marks the connector inactive and detaches the network and global-layout listeners that
     * reference this controller.
     */
    fun handleStop() {
        lifecycleEventAdapter.logEvent("onStop")
        fullScreenSharedConnector.setState(false)
        networkConnectionMonitor.removeChangeListener(this)
        layout.viewTreeObserver.removeOnGlobalLayoutListener(this)

        // processOfferUrl clears isStopRequested before opening an offer URL, so leaving for the
        // browser that way does not pause the page.
        if (isStopRequested) {
            launch { destroyOrPauseView(destroy = false) }
        }
    }

    // endregion

    // region Layout

    override fun onGlobalLayout() {
        val webViewWidth = layout.width
        val webViewHeight = layout.height

        // lastWidth and lastHeight start at -1, so the first layout always reports. After that,
        // only a real size change reports.
        if (webViewHeight != lastHeight || webViewWidth != lastWidth) {
            lastHeight = webViewHeight
            lastWidth = webViewWidth

            // Convert the layout size before reporting it
            val widthInDp = floor(adjustSizeRatio(webViewWidth, activity.baseContext)).toInt()
            // lastHeight was just set to webViewHeight, so both sizes come from the same layout
            // pass. For example, if adjustSizeRatio returns 392.7, floor gives 392.
            val heightInDp = floor(adjustSizeRatio(lastHeight, activity.baseContext)).toInt()

            fullScreenSharedConnector.setDimensions(widthInDp, heightInDp)
        }
    }

    // endregion

    // region Activity and Fragment Event Handling

    final override suspend fun handleActivityResult(
        context: Context?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        viewModel: FullScreenSharedConnector?
    ) = imageCapturer.handleActivityResult(context, requestCode, resultCode, data, viewModel)

    final override fun captureImage(activity: AppCompatActivity) = imageCapturer.captureImage(activity)

    /**
     * Default does nothing; subclasses override it to read back what they saved.
     */
    open fun restoreState(savedInstanceState: Bundle) = Unit

    // endregion

    // region Internal

    val router = Router(ErrorDialog(), this, this)

    /**
     * Runs after router is built and before webView, following declaration order.
     * ScopedAdPresenter wraps this controller so the page's script calls reach the presenter
     * actions below. When appDetailsPublisher is null, no listener is registered; handleDestroy
     * removes it otherwise.
     */
    init {
        addNativeObject(ScopedAdPresenter(this, this))
        SdkController.getInstance().appDetailsPublisher?.addListener(this)
    }

    /**
     * Constructor properties are already set here, so getPlacementName can delegate to
     * fullScreenSharedConnector. The preloaded web view is bound to this activity and initialized
     * for the same placement and creative it was fetched with.
     */
    var webView: WebViewInstance =
        webViewFactory.getPreloadedWebView(getPlacementName(), baseAd.creativeId).also {
            it.setContainingActivity(activity)
            it.initialize(getPlacementName(), baseAd.creativeId)
        }

    /**
     * -1 is a sentinel that never matches a real width or height, which forces the first
     * onGlobalLayout to report.
     */
    var lastWidth = -1
    var lastHeight = -1

    /**
     * Open so subclasses can build their own layout, but any override must still assign layout.
     * The view uses a fixed ID and fills the screen on a black background.
     */
    open fun setupLayout() {
        layout = RelativeLayout(activity).also { it.id = AdConstants.HYPR_MX_LAYOUT_ID }
        layout.setBackgroundColor(Color.BLACK)

        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        activity.setContentView(layout, params)
    }

    /**
     * The continue button has no listener, so clicking it only closes the dialog. The exit button
     * closes it and then calls exitPressed on this scope.
     */
    fun showOfferCancelDialog(message: String, exitText: String, continueText: String) {
        HyprMXLog.d("Displaying offerCancelAlertDialog")
        val exitListener = DetachableClickListener { dialog, _ ->
            if (offerCancelDialog?.isShowing == true) {
                dialog.dismiss()
            }
            launch { exitPressed() }
        }
        val dialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(continueText, null)
            .setNegativeButton(exitText, exitListener)
            .setCancelable(true)
            .setOnCancelListener { it.dismiss() }
            .create()
        dialog.setCanceledOnTouchOutside(true)
        // When the activity is finishing, the dialog is built but not shown. It is still stored
        // below, so later dismiss calls reach it.
        if (!activity.isFinishing) {
            HyprMXLog.d("Displaying offerCancelAlertDialog")
            dialog.show()
        } else {
            HyprMXLog.d("Not displaying offerCancelAlertDialog because activity is finishing")
        }
        // Drop the click listener's reference once the dialog window is detached
        exitListener.clearOnDetach(dialog)
        // Replaces any earlier reference without dismissing that dialog; handleDestroy and
        // dismissOfferCancellationDialog dismiss only the latest one.
        offerCancelDialog = dialog
    }

    // endregion

    // region WebView Methods

    abstract override fun dispatchMessage(message: String?)

    /**
     * Receives failures to open a web page, with the browser's message appended.
     */
    abstract override fun dispatchError(identifier: String?)

    // endregion

    // region Offer URL

    override suspend fun processOfferUrl(url: String): Unit = withContext(Dispatchers.Main) {
        // An OpenOfferURLAction opens the URL and a DismissAction cancels the offer; any other
        // action does nothing here.
        when (val userAction = getUserActionJSON(url)) {
            is OpenOfferURLAction -> {
                isStopRequested = false
                openBrowser(userAction.url, object : BrowserListener {
                    override fun onUnableToHandleBrowserRequest(message: String) {
                        dispatchError("An error occurred while trying to open a web page. $message")
                    }
                })
            }

            is DismissAction -> cancelOffer()
        }
    }

    override suspend fun updateClosable(closable: Boolean) {
        withContext(Dispatchers.Main) {
        }
    }

    // endregion

    // region ad methods

    final override fun setDimensions(width: Int, height: Int) = fullScreenSharedConnector.setDimensions(width, height)
    /**
     * These members forward unchanged to fullScreenSharedConnector, except logEvent
     * (lifecycleEventAdapter), hideConnectionDialog (internetConnectionDialog) and finishActivity
     * (the activity). They are final, so subclasses cannot reroute them.
     */
    final override fun setState(state: Boolean) = fullScreenSharedConnector.setState(state)
    final override fun addNativeObject(nativeObject: Any) = fullScreenSharedConnector.addNativeObject(nativeObject)
    final override fun onCloseClicked() = fullScreenSharedConnector.onCloseClicked()
    final override fun getPlacementName(): String = fullScreenSharedConnector.getPlacementName()
    final override fun onProgressChanged(progress: Int) = fullScreenSharedConnector.onProgressChanged(progress)

    final override fun permissionResponse(permissionResults: ArrayList<*>, permissionId: Int) =
        fullScreenSharedConnector.permissionResponse(permissionResults, permissionId)

    final override fun openUrl(url: String) = fullScreenSharedConnector.openUrl(url)
    final override fun isLoaded(): Boolean = fullScreenSharedConnector.isLoaded()
    final override fun destroy() = fullScreenSharedConnector.destroy()
    final override fun logEvent(event: String) = lifecycleEventAdapter.logEvent(event)
    final override fun getAdIdentifier(): String = fullScreenSharedConnector.getAdIdentifier()
    final override fun onNextClicked() = fullScreenSharedConnector.onNextClicked()
    final override fun imageCaptured(image: String?) = fullScreenSharedConnector.imageCaptured(image)
    final override fun onFinishClicked() = fullScreenSharedConnector.onFinishClicked()
    final override fun hideConnectionDialog() = internetConnectionDialog.hideConnectionDialog()
    final override fun finishActivity() = activity.finish()
    final override fun onPageLoaded() = fullScreenSharedConnector.onPageLoaded()
    final override fun onBackClicked() = fullScreenSharedConnector.onBackClicked()
    final override fun onRewarded() = fullScreenSharedConnector.onRewarded()
    final override fun onTimeout() = fullScreenSharedConnector.onTimeout()
    final override fun onNavigationStarted() = fullScreenSharedConnector.onNavigationStarted()
    final override fun isClosable(): Boolean = fullScreenSharedConnector.isClosable()
    final override fun onUserInteraction() = fullScreenSharedConnector.onUserInteraction()
    final override fun isCompleted(): Boolean = fullScreenSharedConnector.isCompleted()
    final override fun onAdCompleted() = fullScreenSharedConnector.onAdCompleted()

    // endregion

    // region presenter actions (the page's script calls these through ScopedAdPresenter)

    override fun setClosable(closable: Boolean) {
        // Launched on this scope so the suspending updateClosable can switch to the main thread.
        launch { updateClosable(closable) }
    }

    /**
     * allowOrientationChange is passed as applyOrientation's isFullscreen. For example, ("none",
     * false) picks the activity's default orientation, while ("none", true) gives sensor rotation.
     */
    override fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientationChange: String) =
        applyOrientation(forceOrientationChange, this, allowOrientationChange)

    // These screens draw no close button of their own to hide.
    override fun useCustomClose(useCustomClose: Boolean) = Unit

    // Only screens with navigation buttons (the web-traffic footer) show these.
    override fun setBackButtonEnabled(enabled: Boolean) = Unit

    override fun setForwardButtonEnabled(enabled: Boolean) = Unit

    override fun showToast(resId: Int) = Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show()

    /**
     * Pressing the dialog's OK calls onErrorDialogOk on the connector.
     */
    override fun showErrorDialog(message: String) =
        router.errorChannel.show(activity, message) { fullScreenSharedConnector.onErrorDialogOk() }

    /**
     * Shares data as plain text through a chooser with no title.
     */
    override fun openShareSheet(data: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, data)
        activity.startActivity(Intent.createChooser(send, null))
    }

    override fun captureImage() = captureImage(activity)

    override fun storePicture(url: String) {
        // Each call builds its own ImageSaver and NetworkController and saves on this scope.
        launch { ImageSaver(activity, NetworkController()).saveImage(activity, url) }
    }

    /** data is the page's calendar event as JSON: description (the title), summary, location. */
    override fun createCalendarEvent(data: String) {
        // Malformed JSON makes JSONObject throw; a missing key gives an empty string. If no
        // calendar app can take the insert, openActivity logs it and the result is dropped.
        val event = JSONObject(data)
        val insert = Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.Events.TITLE, event.optString("description"))
            .putExtra(CalendarContract.Events.DESCRIPTION, event.optString("summary"))
            .putExtra(CalendarContract.Events.EVENT_LOCATION, event.optString("location"))
        openActivity(insert)
    }

    override fun startOMSession(args: String) {
        launch { StartOmSessionAction(this@BaseViewController, args)() }
    }

    override fun endOMSession() {
        // Does nothing without a holder. Clearing session after finishing means a second call
        // finds no session to finish.
        viewModelHolder?.run {
            session?.adSession?.finish()
            session = null
        }
    }

    override fun permissionRequest(permissions: String, requestId: Int) = requestPermissions(permissions, requestId)

    /**
     * The aliased import calls the top-level reportPowerState; an unqualified call here would
     * resolve to this member and call itself.
     */
    override fun reportPowerState() = sendPowerState()

    override fun showDialog(jsonConfiguration: String) {
        launch { ShowDialogAction(this@BaseViewController, jsonConfiguration)() }
    }

    override fun closeAdExperience() {
        // The connector hears the close before the activity finishes.
        fullScreenSharedConnector.onAdClosed()
        activity.finish()
    }

    override fun showCancelDialog(message: String, exitButton: String, continueButton: String) =
        showOfferCancelDialog(message, exitButton, continueButton)

    // The SDK's own in-app browser is not part of this build: its pages open in the platform browser.
    override fun hyprMXBrowserClosed() = Unit

    override fun showHyprMXBrowser(viewModelIdentifier: String) =
        HyprMXLog.d("No in-app browser for $viewModelIdentifier")

    override fun dismissOfferCancellationDialog() {
        offerCancelDialog?.dismiss()
    }

    override fun showPlatformBrowser(url: String) = openBrowser(url, pageErrorListener)

    override fun openOutsideApplication(url: String) = openBrowser(url, pageErrorListener)

    /**
     * Gives platform-browser failures the same message that processOfferUrl reports.
     */
    private val pageErrorListener = object : BrowserListener {
        override fun onUnableToHandleBrowserRequest(message: String) {
            dispatchError("An error occurred while trying to open a web page. $message")
        }
    }

    /**
     * When no app handles the URL, the listener gets "No application can open " followed by that
     * URL.
     */
    fun openBrowser(url: String, listener: BrowserListener) {
        if (!openActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))) {
            listener.onUnableToHandleBrowserRequest("No application can open $url")
        }
    }

    /**
     * Returns false only for ActivityNotFoundException; any other exception from startActivity
     * propagates.
     */
    private fun openActivity(intent: Intent): Boolean = try {
        activity.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        HyprMXLog.e("No activity for $intent")
        false
    }

    /** The offer page asked to leave the offer. */
    fun cancelOffer() = fullScreenSharedConnector.onCancelOffer()

    /** The user left the offer from the cancel dialog. */
    fun exitPressed() = fullScreenSharedConnector.onExitPressed()

    /** Pausing stops the page; destroying ends the offer (destroyOffer). */
    suspend fun destroyOrPauseView(destroy: Boolean) {
        // Pausing only calls the WebView's onPause.
        if (destroy) destroyOffer() else webView.getWebView().onPause()
    }

    // endregion

    // region coroutine scope

    final override val coroutineContext: CoroutineContext
        get() = job + mainDispatcher + CoroutineName("HyprMXBaseViewController")

    // endregion coroutine scope

    lateinit var layout: RelativeLayout
    var offerCancelDialog: AlertDialog? = null
    /**
     * Read by handleStop to decide whether stopping also pauses the web view.
     */
    var isStopRequested = false
    var isClosing = false
}
