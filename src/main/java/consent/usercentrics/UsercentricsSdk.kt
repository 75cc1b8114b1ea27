package consent.usercentrics

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import app.consent2.TCFUserDecisionOnPurpose
import app.consent2.TCFUserDecisionOnSpecialFeature
import app.consent2.TCFUserDecisionOnVendor
import app.consent2.TCFUserDecisions
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.ui.PredefinedUIResponse
import com.usercentrics.sdk.ui.UsercentricsUserInteraction
import consent.core.DefaultIdGenerator
import json.defaultJson
import kotlinx.serialization.builtins.ListSerializer
import tcmodel.TcModel
import tcmodel.TcString

/**
 * The consent core: the user's consents for the loaded settings, kept in SharedPreferences, and the
 * TC string of TCF settings under the IAB keys in the default SharedPreferences.
 */
class UsercentricsSdk internal constructor(
    context: Context,
    val options: UsercentricsOptions,
    private val data: UsercentricsCMPData,
) {
    private val prefs = context.getSharedPreferences("usercentrics", Context.MODE_PRIVATE)
    private val iabPrefs = PreferenceManager.getDefaultSharedPreferences(context)
    private val consentsSerializer = ListSerializer(UsercentricsServiceConsent.serializer())

    val controllerId: String = prefs.getString(KEY_CONTROLLER_ID, null)
        ?: DefaultIdGenerator().generateControllerId().also { prefs.edit().putString(KEY_CONTROLLER_ID, it).apply() }

    var language: String = prefs.getString(KEY_LANGUAGE, null) ?: data.settings.language
        private set

    fun getCMPData(): UsercentricsCMPData = data

    /** True until the user has decided on this version of the settings. */
    fun shouldCollectConsent(): Boolean =
        prefs.getString(KEY_SETTINGS_VERSION, null) != "${data.settings.settingsId}@${data.settings.version}"

    /** The stored consents, or each service's default before the user decided. */
    fun getConsents(): List<UsercentricsServiceConsent> {
        if (!shouldCollectConsent()) {
            prefs.getString(KEY_CONSENTS, null)?.let { return defaultJson.decodeFromString(consentsSerializer, it) }
        }
        return data.services.map {
            UsercentricsServiceConsent(it.templateId, it.isEssential || it.defaultConsentStatus, "IMPLICIT", it.version)
        }
    }

    fun changeLanguage(isoCode: String) {
        language = isoCode
        prefs.edit().putString(KEY_LANGUAGE, isoCode).apply()
    }

    fun acceptAll(): PredefinedUIResponse = save(UsercentricsUserInteraction.ACCEPT_ALL) { true }

    fun denyAll(): PredefinedUIResponse = save(UsercentricsUserInteraction.DENY_ALL) { false }

    /** Consents by template id; a service left out is denied. */
    fun saveDecisions(decisions: Map<String, Boolean>): PredefinedUIResponse =
        save(UsercentricsUserInteraction.GRANULAR) { decisions[it] ?: false }

    fun getTCString(): String = iabPrefs.getString(KEY_TC_STRING, "") ?: ""

    fun track(event: UsercentricsEvent) {
        val key = "event_${event.name}"
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply()
        Log.d("Usercentrics", "event $event")
    }

    private fun save(interaction: UsercentricsUserInteraction, decide: (String) -> Boolean): PredefinedUIResponse {
        // Essential services are always on.
        val consents = data.services.map {
            UsercentricsServiceConsent(it.templateId, it.isEssential || decide(it.templateId), "EXPLICIT", it.version)
        }
        prefs.edit()
            .putString(KEY_CONSENTS, defaultJson.encodeToString(consentsSerializer, consents))
            .putString(KEY_SETTINGS_VERSION, "${data.settings.settingsId}@${data.settings.version}")
            .apply()
        storeTcString(consents)
        return PredefinedUIResponse(interaction, consents, controllerId)
    }

    /** TCF settings only: a vendor follows its service's consent; purposes and special features are given while any vendor is. */
    private fun storeTcString(consents: List<UsercentricsServiceConsent>) {
        val tcf2 = data.settings.tcf2 ?: return
        val granted = consents.filter { it.status }.map { it.templateId }.toSet()
        val vendors = data.services.mapNotNull { service ->
            service.vendorId?.let { TCFUserDecisionOnVendor(it, service.templateId in granted, null) }
        }
        val anyVendor = vendors.any { it.consent == true }
        val decisions = TCFUserDecisions(
            purposes = tcf2.purposes.map { TCFUserDecisionOnPurpose(it, anyVendor, null) },
            specialFeatures = tcf2.specialFeatures.map { TCFUserDecisionOnSpecialFeature(it, anyVendor) },
            vendors = vendors,
        )
        val model = TcModel(
            cmpId = tcf2.cmpId,
            cmpVersion = tcf2.cmpVersion,
            vendorListVersion = tcf2.vendorListVersion,
            policyVersion = tcf2.policyVersion,
            consentLanguage = language,
            publisherCountryCode = tcf2.publisherCountryCode,
            isServiceSpecific = tcf2.isServiceSpecific,
            created = System.currentTimeMillis(),
        )
        decisions.purposes?.forEach { if (it.consent == true) model.purposeConsents.set(it.id) }
        decisions.specialFeatures?.forEach { if (it.consent == true) model.specialFeatureOptins.set(it.id) }
        decisions.vendors?.forEach {
            model.vendorsDisclosed.set(it.id)
            if (it.consent == true) model.vendorConsents.set(it.id)
        }
        iabPrefs.edit().putString(KEY_TC_STRING, TcString.encode(model)).putInt(KEY_GDPR_APPLIES, 1).apply()
    }

    private companion object {
        const val KEY_CONTROLLER_ID = "controller_id"
        const val KEY_LANGUAGE = "language"
        const val KEY_CONSENTS = "consents"
        const val KEY_SETTINGS_VERSION = "settings_version"
        const val KEY_TC_STRING = "IABTCF_TCString"
        const val KEY_GDPR_APPLIES = "IABTCF_gdprApplies"
    }
}
