package app.sdk.init

import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMXIf
import org.json.JSONObject

/**
 * The publisher's settings that a session starts with; a store made again for an upgraded core
 * script starts with the same.
 */
internal class SdkConfiguration(
    val distributorId: String,
    val mediation: MediationConfig = MediationConfig(),
    val testMode: Boolean = false,
    val consentStatus: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN,
    val ageRestricted: Boolean = false,
    val audioAdListener: HyprMXIf.HyprMXAudioAdListener? = null,
    val userExtras: Map<String, String> = emptyMap()
) {
    /** The settings as the core script's start takes them (initFromNative's second argument). */
    fun nativeParameters(): String = JSONObject()
        .put("distributorID", distributorId)
        .put("testMode", testMode)
        .put("consentStatus", consentStatus.consent)
        .put("ageRestrictedUser", ageRestricted)
        .put("userExtras", JSONObject(userExtras))
        .put("mediator", JSONObject()
            .put("provider", mediation.provider)
            .put("providerId", mediation.providerId)
            .put("providerVersion", mediation.providerVersion)
            .put("unityVersion", mediation.unityVersion))
        .toString()
}
