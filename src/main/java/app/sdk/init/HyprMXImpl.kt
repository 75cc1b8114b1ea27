/*
 * Implements the HyprMXIf entry point: setter methods keep test mode, consent, age restriction,
 * the audio listener, user extras and mediation details in fields, and each initialization passes
 * their current values to SdkInitBlock. Both initialize variants run initializeInternal inside
 * scope. It checks the API level and the system webview, tears down the previous session's
 * listeners, receiver, JS bridge and scope, then builds the new one. The query methods read
 * session, and while it is null they return defaults: NOT_INITIALIZED, an invalid no-op placement,
 * an empty set or a null token.
 */
package app.sdk.init

import android.content.Context
import androidx.webkit.WebViewCompat
import app.imagecache.ApiLevelCheck
import app.webview.SystemWebViewAvailability
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMXIf
import com.hyprmx.android.sdk.core.HyprMXState
import com.hyprmx.android.sdk.core.InitResult
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementType
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import placement.NoOpPlacementDelegate
import placement.PlacementImpl

internal class HyprMXImpl(
    private val factory: SdkFactory,
    private val job: Job,
    private val sytemWebViewAvailability: SystemWebViewAvailability,
    private val hyprMXMediation: MediationConfig
) : HyprMXIf {

    var session: PlacementStore? = null

    private var initFailureCount = 0
    /**
     * Runs on the main thread as a child of job, so job.cancelChildren() in initialize cancels
     * coroutines launched by earlier calls.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)
    private var testModeEnabled: Boolean = false
    private var consentStatus: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN
    private var ageRestricted: Boolean = false
    private var audioAdListener: HyprMXIf.HyprMXAudioAdListener? = null
    private val userExtras = HashMap<String, String>()

    /**
     * Bridges the listener form to a suspend call: the continuation is resumed with whatever
     * result the launched coroutine delivers.
     */
    override suspend fun initialize(context: Context, distributorId: String): InitResult =
        suspendCoroutine { continuation ->
            initialize(context, distributorId, object : HyprMXIf.HyprMXInitializationListener {
                override fun onInitialized(result: InitResult) {
                    continuation.resume(result)
                }
            })
        }

    override fun initialize(
        context: Context,
        distributorId: String,
        listener: HyprMXIf.HyprMXInitializationListener
    ) {
        // Cancels any initialization still running from an earlier call before this one is
        // launched.
        job.cancelChildren()

        scope.launch {
            // Any exception thrown during initialization becomes a failed InitResult with the
            // fixed "please wait" message, so the listener still receives a result.
            val result = try {
                initializeInternal(context, distributorId)
            } catch (e: Exception) {
                HyprMXLog.i("HyprMX Initialization Failed recently, please wait before trying again.")
                InitResult(false, "HyprMX Initialization Failed recently, please wait before trying again.")
            }
            // Counts consecutive failures: failure, failure, success gives 1, 2, 0.
            initFailureCount = if (!result.isSuccess)
                initFailureCount + 1
            else
                0

            listener.onInitialized(result)
        }
    }

    private suspend fun initializeInternal(context: Context, distributorId: String): InitResult {
        // The checks run in order and return before the previous session is torn down, so a failed
        // check leaves that session in place.
        if (ApiLevelCheck.isApiLevelUnsupported()) {
            HyprMXLog.e("HyprMX requires Android OS version API 28 or newer. SDK disabled.")
            return InitResult(false, "HyprMX requires Android OS version API 28 or newer. SDK disabled.")
        }

        if (WebViewCompat.getCurrentWebViewPackage(context) == null) {
            HyprMXLog.e("HyprMX requires a system webview be enabled. Please enable your system webview.")
            return InitResult(
                false,
                "HyprMX requires a system webview be enabled. Please enable your system webview."
            )
        }

        HyprMXLog.setup(context)

        // Tear down the previous session before starting a new one
        session?.let { session ->
            for (reference in session.adListeners) {
                // Listeners are held through references whose get() may return null; those entries
                // are skipped, then the whole list is cleared.
                reference.get()?.destroy()
            }
            session.adListeners.clear()

            val settingsChangeListener =
                session.applicationModule.settingsChangeListener()
            // Both empties the listener's own list and detaches it from shared preferences, so the
            // old session stops reacting to preference changes.
            settingsChangeListener.listeners.clear()
            settingsChangeListener.sharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(settingsChangeListener)

            val powerSaveModeListener =
                session.applicationModule.powerSaveModeListener()
            HyprMXLog.d("Disabling PowerSaveModeListener $powerSaveModeListener")
            // Disabled before unregistering, so the listener is already disabled even if
            // unregistration fails.
            powerSaveModeListener.enabled = false
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; it is logged and teardown continues.
                powerSaveModeListener.context.unregisterReceiver(powerSaveModeListener)
            } catch (e: IllegalArgumentException) {
                HyprMXLog.e("Receiver $powerSaveModeListener cannot be unregistered!")
            }

            // The JS bridge is closed before the module's scope is cancelled.
            session.applicationModule.jsEngineBridge().close()
            session.applicationModule.scope().cancel()
        }

        // SdkInitBlock receives the settings as they are at this moment; a null result is reported
        // as a plain failure.
        return withContext(Dispatchers.Main) {
            SdkInitBlock(
                factory,
                context,
                distributorId,
                hyprMXMediation,
                testModeEnabled,
                consentStatus,
                ageRestricted,
                audioAdListener,
                userExtras,
            )
        } ?: InitResult(false)
    }

    /**
     * The flag is set even after initialization has started; in that case only an error is logged.
     * A second call returns early.
     */
    override fun enableTestMode() {
        if (testModeEnabled) {
            HyprMXLog.i("Test mode is already enabled")
            return
        }

        testModeEnabled = true

        session?.state?.let {
            if (it == HyprMXState.INITIALIZING || it == HyprMXState.INITIALIZATION_COMPLETE) {
                HyprMXLog.e("Test mode must be set before HyprMX is initialized")
            }
        }
    }

    override fun getInitializationState(): HyprMXState {
        val session = this.session
        val state = if (session == null) {
            HyprMXState.NOT_INITIALIZED
        } else {
            session.state
        }
        // Both a missing session and a session with a null state report NOT_INITIALIZED.
        return state ?: HyprMXState.NOT_INITIALIZED
    }

    override fun getPlacement(placementName: String): Placement {
        val session = this.session
        return if (session == null) {
            // Without a session, each call builds a new INVALID placement with a no-op delegate
            // and its own MainScope.
            PlacementImpl(NoOpPlacementDelegate(), PlacementType.INVALID, placementName, MainScope())
        } else {
            session.getPlacement(placementName)
        }
    }

    override fun getPlacements(): Set<Placement> {
        return session?.applicationModule?.placementController()?.placements ?: emptySet()
    }

    /**
     * Returns null when there is no session, when the session is not INITIALIZATION_COMPLETE, or
     * when token retrieval throws.
     */
    override fun sessionToken(): String? {
        var token: String? = null
        val session = this.session
        if (session != null && session.state != HyprMXState.INITIALIZATION_COMPLETE) {
            HyprMXLog.w("HyprMX is not initialized.  Please call HyprMX.initialize and wait for HyprMXInitializationListener.setInitializationComplete to proceed")
            HyprMXLog.e("HyprMX needs to be initialized before retrieving session token")
        } else if (session != null) {
            try {
                token = session.sessionManager.retrieveOrCreateToken()
            } catch (e: Exception) {
                HyprMXLog.e("There was an error generating the session token")
            }
            return token
        }
        return token
    }

    override fun setAgeRestrictedUser(ageRestricted: Boolean) {
        this.ageRestricted = ageRestricted
    }

    override fun setAudioAdListener(callback: HyprMXIf.HyprMXAudioAdListener?) {
        audioAdListener = callback
    }

    override fun setConsentStatus(consentStatus: ConsentStatus) {
        // A repeated value is ignored. Otherwise it is stored for the next initialization and, if
        // a session exists, pushed into the JS engine through consentStatusChanged.
        if (this.consentStatus == consentStatus) {
            HyprMXLog.d("Consent status is already set to $consentStatus")
            return
        }
        HyprMXLog.d("Setting consent status to $consentStatus")
        this.consentStatus = consentStatus
        val session = this.session
        if (session != null) {
            session.applicationModule.consentController().jsEngine.evaluate("HYPRConsentController.consentStatusChanged(" + consentStatus.consent + ")")
        }
    }

    /**
     * Writes into the shared MediationConfig that is also passed to SdkInitBlock, so the values
     * apply from the next initialization.
     */
    override fun setMediationProvider(name: String?, version: String?, adapterVersion: String?) {
        hyprMXMediation.provider = name
        hyprMXMediation.providerId = version
        hyprMXMediation.providerVersion = adapterVersion
    }

    override fun setUnityVersion(unityVersion: String?) {
        hyprMXMediation.unityVersion = unityVersion
    }

    /**
     * A null value removes the key rather than storing null.
     */
    override fun setUserExtras(key: String, value: String?) {
        if (value != null) {
            userExtras[key] = value
        } else {
            userExtras.remove(key)
        }
    }
}
