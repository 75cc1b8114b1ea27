package app.sdk.init

import android.content.Context
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMXIf
import com.hyprmx.android.sdk.core.InitResult

/**
 * Starts a session with the publisher's settings as they stand: a new store becomes the entry's
 * session, and its core script is started. Null when the session did not come up.
 */
internal suspend fun SdkInitBlock(
    factory: SdkFactory,
    context: Context,
    distributorId: String,
    mediation: MediationConfig,
    testMode: Boolean,
    consentStatus: ConsentStatus,
    ageRestricted: Boolean,
    audioAdListener: HyprMXIf.HyprMXAudioAdListener?,
    userExtras: Map<String, String>
): InitResult? {
    val configuration = SdkConfiguration(
        distributorId, mediation, testMode, consentStatus, ageRestricted, audioAdListener, HashMap(userExtras)
    )
    SdkState.nativeParameters = configuration.nativeParameters()
    val store = PlacementStore(context.applicationContext, configuration)
    factory.hyprMX.session = store
    val started = store.initialize(null) ?: return null
    factory.hyprMX.session = started.store
    return InitResult(true)
}
