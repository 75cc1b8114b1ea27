package app.sdk.init

import android.content.Context
import app.ad.view.AdEventSink
import app.events.EventPublisher
import app.events.PresentationListener
import app.network.NetworkController
import app.offer.AdViewModel
import app.offer.RequiredInfoViewModel
import app.offer.model.OfferData
import app.offer.model.RequiredInfo
import app.offer.model.UiComponents
import app.powersave.PowerSaveModeListener
import app.preferences.SettingsChangeListener
import errorcapture.ClientErrorController
import jsengine.JsEngine
import jsengine.JsEngineBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import openmeasurement.OpenMeasurementController
import org.json.JSONObject
import placement.PlacementController
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The service locator of one session: its engine, scope and controllers, each made on first use,
 * and the view models of the SDK's screens; config is the SDK's configuration from the core script.
 */
class ApplicationModule internal constructor(
    private val applicationContext: Context,
    private val sdkConfiguration: SdkConfiguration,
    val config: JSONObject = JSONObject()
) {
    private val jsEngineBridge by lazy { JsEngineBridge() }
    private val scope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Main) }
    private val networkController by lazy { NetworkController() }
    private val placementController by lazy { PlacementController(jsEngineBridge) }
    private val clientErrorController by lazy { ClientErrorController(jsEngineBridge) }
    private val consentController by lazy { ConsentController(jsEngineBridge) }
    private val settingsChangeListener by lazy { SettingsChangeListener(applicationContext) }
    private val powerSaveModeListener by lazy { PowerSaveModeListener(applicationContext, scope) }
    private var openMeasurementController: OpenMeasurementController? = null

    /** The ad view models made in this session; a new session's start destroys those still there. */
    internal val adListeners = CopyOnWriteArrayList<WeakReference<AdViewModel>>()

    fun applicationContext(): Context = applicationContext

    internal fun sdkConfiguration(): SdkConfiguration = sdkConfiguration

    fun jsEngine(): JsEngine = jsEngineBridge

    fun jsEngineBridge(): JsEngineBridge = jsEngineBridge

    fun scope(): CoroutineScope = scope

    fun networkController(): NetworkController = networkController

    internal fun placementController(): PlacementController = placementController

    fun clientErrorController(): ClientErrorController = clientErrorController

    internal fun consentController(): ConsentController = consentController

    fun settingsChangeListener(): SettingsChangeListener = settingsChangeListener

    fun powerSaveModeListener(): PowerSaveModeListener = powerSaveModeListener

    internal fun setOpenMeasurementController(controller: OpenMeasurementController?) {
        openMeasurementController = controller
    }

    internal fun createAdViewModel(
        applicationModule: ApplicationModule,
        offer: OfferData,
        presentationListener: PresentationListener,
        eventPublisher: EventPublisher,
        eventSink: AdEventSink
    ): AdViewModel = AdViewModel(offer, presentationListener, eventPublisher, eventSink).also {
        adListeners.add(WeakReference(it))
    }

    fun createRequiredInfoViewModel(
        presentationListener: PresentationListener,
        config: JSONObject,
        uiComponents: UiComponents,
        requiredInfo: List<RequiredInfo>
    ): RequiredInfoViewModel = RequiredInfoViewModel(presentationListener, config, uiComponents, requiredInfo)
}
