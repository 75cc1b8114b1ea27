package app.sdk.init

import android.content.Context
import app.events.DefaultPresentationController
import app.events.PresentationDelegator
import app.imagecache.ConsoleLogger
import app.imagecache.ImageCache
import app.imagecache.NativeTimerBridge
import app.preload.PreloadController
import com.hyprmx.android.sdk.core.HyprMXState
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.utility.HyprMXLog
import initialization.InitializationController
import initialization.InitializationSucceeded
import initialization.JavascriptUpdate
import initialization.JavascriptUpgrader
import initialization.UpgradeSwapped
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject
import placement.PlacementDelegator
import kotlin.coroutines.CoroutineContext

/**
 * One session of the SDK: it makes the session's objects through its service locator, starts the
 * core script on the session's engine, and does its placements' work there.
 */
internal class PlacementStore(
    context: Context,
    sdkConfiguration: SdkConfiguration
) : PlacementDelegator, PresentationDelegator, CoroutineScope {
    val applicationModule = ApplicationModule(context.applicationContext, sdkConfiguration)
    val adListeners get() = applicationModule.adListeners
    val sessionManager = SessionManager()

    @Volatile
    var state: HyprMXState? = null

    /** The version of the start-up configuration that the core script reported. */
    var initializationVersion: Int? = null

    /** Where the core script shares its data, as it told at its start. */
    var sharingEndpoint: String? = null
        private set

    override val coroutineContext: CoroutineContext
        get() = applicationModule.scope().coroutineContext

    private val jsEngine = applicationModule.jsEngine()
    private val placementController = applicationModule.placementController()
    private val initializationController = InitializationController(
        jsEngine, applicationModule.clientErrorController(), applicationModule.applicationContext(), this
    )
    val preloadController = PreloadController(
        jsEngine,
        ImageCache(applicationModule.applicationContext(), applicationModule.networkController()),
        applicationModule.applicationContext(),
        this
    )

    init {
        DefaultPresentationController(
            applicationModule,
            applicationModule.clientErrorController(),
            applicationModule.applicationContext(),
            jsEngine,
            this,
            this
        )
        ConsoleLogger(jsEngine)
        NativeTimerBridge(jsEngine, this)
        applicationModule.settingsChangeListener()
        applicationModule.powerSaveModeListener()
    }

    /**
     * Starts the core script (coreJs, when given, is an upgraded one to run first) and waits for its
     * answer: the placements, or a newer core script to upgrade to. Null when the session did not
     * come up.
     */
    suspend fun initialize(coreJs: String?): AppContextHolder? {
        state = HyprMXState.INITIALIZING
        SdkState.controller = this
        SdkController.getInstance().jsEngine = jsEngine
        SdkController.getInstance().appDetailsPublisher = AppDetailsPublisher()
        coreJs?.let { jsEngine.evaluate(it) }

        val result = when (val initResult = initializationController.initializeJavascript(this)) {
            is InitializationSucceeded -> {
                placementController.updatePlacements(initResult.placementJSON, this)
                AppContextHolder(this)
            }
            is JavascriptUpdate -> {
                val upgrader = JavascriptUpgrader(
                    applicationModule.networkController(),
                    JsFileStore(applicationModule.applicationContext()),
                    applicationModule.clientErrorController()
                )
                when (val upgrade = upgrader.upgradeWithTimeout(CORE_JS_TIMEOUT_SECONDS, this, initResult.coreJSURL)) {
                    is UpgradeSwapped -> {
                        applicationModule.jsEngineBridge().close()
                        AppContextHolder(upgrade.hyprMXController)
                    }
                    else -> null
                }
            }
            else -> null
        }
        state = if (result == null) {
            HyprMXLog.e("The core script did not start")
            HyprMXState.NOT_INITIALIZED
        } else {
            HyprMXState.INITIALIZATION_COMPLETE
        }
        return result
    }

    suspend fun updateSharingEndpoint(sharingEndpoint: String) {
        this.sharingEndpoint = sharingEndpoint
    }

    override fun getPlacement(placementName: String): Placement =
        placementController.getOrCreatePlacement(placementName)

    override suspend fun loadAd(placementName: String): Boolean = placementController.loadAd(placementName)

    override suspend fun loadAdWithBid(placementName: String, bidResponse: String): Boolean =
        jsEngine.callAsync(
            "loadAdWithBid",
            "HYPRPlacementController",
            JSONArray().put(placementName).put(bidResponse).toString()
        ) as? Boolean == true

    override fun showPlacement(placementName: String) {
        jsEngine.evaluate("HYPRPresentationController.showAd(${JSONObject.quote(placementName)});")
    }

    override fun isAdAvailable(placementName: String): Boolean =
        jsEngine.evaluate("HYPRPlacementController.isAdAvailable(${JSONObject.quote(placementName)});") as? Boolean == true

    private companion object {
        /** How long a newer core script may take to download and start, in seconds. */
        const val CORE_JS_TIMEOUT_SECONDS = 30L
    }
}
