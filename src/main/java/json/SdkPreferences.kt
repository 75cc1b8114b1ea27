package json

import android.content.Context
import android.content.SharedPreferences

/**
 * The services SDK's settings, in the shared preferences file "SERVICE_LAYER_SHARED_PREF" that
 * ServiceClient, AnalyticsBroadcaster and AppUpdaterJobService also read.
 */
class SdkPreferences(context: Context) {
    val preferences: SharedPreferences =
        context.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE)

    var isUpdatedUsingSl: Boolean
        get() = preferences.getBoolean("KEY_IS_UPDATED_USING_SL", false)
        set(value) {
            preferences.edit().putBoolean("KEY_IS_UPDATED_USING_SL", value).apply()
        }

    val metadata: String?
        get() = preferences.getString("KEY_METADATA", null)

    fun saveAutoUpdateOptIn(autoUpdateEnabled: Boolean) {
        preferences.edit().putBoolean("KEY_AUTO_UPDATE_OPT_IN", autoUpdateEnabled).apply()
    }

    // null removes the choice, so getCheckInstallSource gives null again.
    fun saveCheckInstallSource(checkInstallSource: Boolean?) {
        if (checkInstallSource == null) {
            preferences.edit().remove("KEY_CHECK_INSTALL_SOURCE").apply()
        } else {
            preferences.edit().putBoolean("KEY_CHECK_INSTALL_SOURCE", checkInstallSource).apply()
        }
    }

    fun getCheckInstallSource(): Boolean? =
        if (preferences.contains("KEY_CHECK_INSTALL_SOURCE")) preferences.getBoolean("KEY_CHECK_INSTALL_SOURCE", false) else null

    fun saveMmpUrl(mmpUrl: String?) {
        preferences.edit().putString("KEY_MMP_URL", mmpUrl).apply()
    }

    fun saveMetadata(metadataJson: String) {
        preferences.edit().putString("KEY_METADATA", metadataJson).apply()
    }

    // Stored as JSON under KEY_ONE_DT_ID, where IgniteServiceSdk.getOneDTID reads it back with fromJson.
    fun saveOneDtId(propertyDetails: Any) {
        preferences.edit().putString("KEY_ONE_DT_ID", toJson(propertyDetails, propertyDetails::class).toString()).apply()
    }
}
