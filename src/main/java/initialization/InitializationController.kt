/*
 * Connects native startup to the JavaScript engine. initializeJavascript suspends the caller, asks
 * the script to initialize with the base URL host and the native parameters, and then waits until
 * the script calls back through the interface registered as "HYPRInitListener". Success with
 * placements, failure and a request to update the script each become a FeatureUpdateHandler.
 * completeInitialization delivers that result by resuming the stored continuation once and then
 * unregistering the listener. The other callbacks set up Open Measurement, logging and the sharing
 * endpoint on coroutines of the injected scope, and they depend on initializeJavascript having set
 * initializationDelegator first.
 */
package initialization

import android.content.Context
import app.imagecache.HyprMXErrorType
import app.sdk.init.PlacementStore
import app.sdk.init.SdkState
import com.hyprmx.android.sdk.utility.HyprMXLog
import com.hyprmx.android.sdk.utility.HyprMXProperties
import com.iab.omid.library.crackletech.Omid
import com.iab.omid.library.crackletech.adsession.Partner
import errorcapture.ClientErrorController
import java.net.URL
import jsengine.JsEngine
import jsengine.JsEngineBridge
import jsengine.JsEngineListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import openmeasurement.OpenMeasurementController

internal class InitializationController(
    private val jsEngine: JsEngine,
    private val errorCaptureController: ClientErrorController,
    private val context: Context,
    scope: CoroutineScope
) : InitializationListener, JsEngineListener, CoroutineScope by scope + CoroutineName("InitializationController") {

    private lateinit var initializationDelegator: PlacementStore
    /**
     * Holds the continuation from the evaluate call until the first completion callback. It is
     * cleared before resuming so that a second completion is reported as an error instead of
     * resuming twice, which would throw.
     */
    private var initializationContinuation: Continuation<FeatureUpdateHandler>? = null

    init {
        (jsEngine as JsEngineBridge).addJavascriptInterface("HYPRInitListener", this)
    }

    suspend fun initializeJavascript(delegator: PlacementStore): FeatureUpdateHandler {
        return suspendCoroutine { continuation ->
            initializationDelegator = delegator
            initializationContinuation = continuation

            val url = URL(HyprMXProperties.baseUrl)
            val host = if (url.port != -1) {
                "${url.host}:${url.port}"
            } else {
                url.host
            }

            (jsEngine as JsEngineBridge).listeners.add(this)
            // The host is quoted as a JS string literal, while nativeParameters is inserted as raw
            // script text.
            jsEngine.evaluate(
                "globalThis.initializationController.initFromNative('$host', ${SdkState.nativeParameters});"
            )
        }
    }

    fun completeInitialization(result: FeatureUpdateHandler) {
        initializationContinuation?.run {
            // Cleared before resume, so any completion that arrives later takes the error branch
            // below.
            initializationContinuation = null
            resume(result)
            (jsEngine as JsEngineBridge).listeners.remove(this@InitializationController)
        } ?: run {
            errorCaptureController.sendClientError(
                HyprMXErrorType.HYPRErrorTypeSDKInternalError,
                "Initialization received complete already. Ignoring ${result::class.java.simpleName}",
                4
            )
        }
    }

    override fun initializationFailed(error: String) {
        // Any message containing "406" maps to InitializationNotAcceptable, for example "HTTP
        // 406". Every other message is carried inside InitializationFailed.
        if (error.contains("406")) {
            completeInitialization(InitializationNotAcceptable)
        } else {
            completeInitialization(InitializationFailed(error))
        }
    }

    override fun initializationSuccessWithPlacements(placementsJsonString: String, version: Int) {
        // The version is written before completion is delivered, and only when a controller
        // exists.
        SdkState.controller?.initializationVersion = version
        completeInitialization(InitializationSucceeded(placementsJsonString))
    }

    override fun updateJavascript(url: String, bootConfigVersion: Int, coreJsVersion: Int) {
        HyprMXLog.d("updateJavascript to version $bootConfigVersion")
        completeInitialization(JavascriptUpdate(url, coreJsVersion))
    }

    override fun initializeOMSDK(omSdkUrl: String, omPartnerName: String, omApiVersion: String) {
        // Reads the lateinit initializationDelegator, so this callback throws if it arrives before
        // initializeJavascript has run.
        launch {
            val controller = initializationDelegator
            val appContext = controller.applicationModule.applicationContext()
            val networkController = controller.applicationModule.networkController()
            val coroutineScope = controller.applicationModule.scope()
            val ioDispatcher = Dispatchers.IO
            try {
                Omid.activate(appContext)
            } catch (e: IllegalArgumentException) {
                HyprMXLog.e("Open Measurement SDK failed to activate with exception: ${e.localizedMessage}")
                HyprMXLog.e("Open Measurement SDK failed to activate")
                // On either activation or partner failure, the module's Open Measurement
                // controller is set to null.
                controller.applicationModule.setOpenMeasurementController(null)
                return@launch
            }
            val omPartner = try {
                Partner.createPartner(omPartnerName, omApiVersion)
            } catch (e: IllegalArgumentException) {
                HyprMXLog.e("Error creating Open Measurement Partner with error: ${e.localizedMessage}")
                controller.applicationModule.setOpenMeasurementController(null)
                return@launch
            }
            controller.applicationModule.setOpenMeasurementController(
                OpenMeasurementController(omPartner, networkController, coroutineScope, ioDispatcher)
            )
        }
    }

    override fun setEnableAllLogs(enabled: Boolean) {
        launch {
            HyprMXLog.setAllLoggingEnabled(context, enabled)
        }
    }

    override fun setSharingEndpoint(sharingEndpoint: String) {
        launch {
            val controller = initializationDelegator
            // The endpoint update runs in the delegator's own coroutine scope, not in this
            // controller's scope.
            controller.launch {
                controller.updateSharingEndpoint(sharingEndpoint)
            }
        }
    }
}
