package consent.usercentrics

import android.content.Context
import app.settings.errors.InvalidSettingsIdException
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import json.defaultJson
import java.io.FileNotFoundException
import java.util.Locale

/**
 * The consent SDK's entry: initialize loads the settings that ship with the app under
 * assets/usercentrics/<settingsId or ruleSetId>.json; isReady then gives their data, or the error.
 */
object AppOpenLoadCallback {
    private var instance: UsercentricsSdk? = null
    private var error: UsercentricsError? = null

    fun initialize(options: UsercentricsOptions, context: Context) {
        instance = null
        error = null
        try {
            val id = options.settingsId.ifBlank { options.ruleSetId }
            val json = try {
                if (id.isBlank()) throw FileNotFoundException()
                context.assets.open("usercentrics/$id.json").bufferedReader().use { it.readText() }
            } catch (e: FileNotFoundException) {
                throw InvalidSettingsIdException()
            }
            val settings = defaultJson.decodeFromString(UsercentricsSettings.serializer(), json)
            val variant = when {
                settings.tcf2 != null -> ConsentVariant.TCF
                settings.ccpa != null && Locale.getDefault().country == "US" -> ConsentVariant.CCPA
                else -> ConsentVariant.GDPR
            }
            val data = UsercentricsCMPData(
                settings = settings,
                services = settings.services,
                legalBasis = LegalBasisLocalization(),
                activeVariant = variant,
                userLocation = UsercentricsLocation(Locale.getDefault().country),
            )
            instance = UsercentricsSdk(context, options, data)
        } catch (e: Exception) {
            error = UsercentricsError(e.message ?: e.toString(), e)
        }
    }

    fun getInstance(): UsercentricsSdk = instance ?: throw IllegalStateException("Usercentrics is not initialized")

    fun isReady(onSuccess: (UsercentricsCMPData) -> Unit, onFailure: (UsercentricsError) -> Unit) {
        val sdk = instance
        if (sdk != null) {
            onSuccess(sdk.getCMPData())
        } else {
            onFailure(error ?: UsercentricsError("Usercentrics is not initialized"))
        }
    }
}
