package tech.jalvalor.core_sdk.core

import android.content.Context
import android.telephony.TelephonyManager
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.ads2.AdCacheManager
import app.ads2.ClearInAppBidsPreferences
import app.ads2.PreferencesSaver
import app.ads2.SaveSdkConfigPreferences
import app.ads2.SaveSessionInfoPreferences
import app.ads2.SaveStringPreferences
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * The SDK's saved state: one preferences DataStore per process, each value a JSON string.
 */
class AppDataRepository(context: Context) {

    private val dataStore: DataStore<Preferences> = dataStoreOf(context.applicationContext ?: context)

    suspend fun getCountryCode(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val countryCode = telephonyManager?.networkCountryIso
        return if (countryCode.isNullOrEmpty()) "default" else countryCode
    }

    suspend fun getAdUnits(): SdkConfig =
        read(adUnitsKey, SdkConfig.serializer()) ?: AdDefaults.createDefaultAdUnits()

    suspend fun getServerInfo(): SessionInfo = read(serverInfoKey, SessionInfo.serializer()) ?: SessionInfo()

    suspend fun getUserInfo(): UserData = read(userInfoKey, UserData.serializer()) ?: UserData()

    suspend fun getInAppBid(): BidBatch = read(inAppSspKey, BidBatch.serializer()) ?: BidBatch()

    suspend fun getFrequencyCap(): SegmentList = read(freqCapKey, SegmentList.serializer()) ?: SegmentList()

    suspend fun getSdkData(): SessionState = read(sdkDataKey, SessionState.serializer()) ?: SessionState()

    suspend fun getServerData(): SegmentList2 = read(serverDataKey, SegmentList2.serializer()) ?: SegmentList2()

    /**
     * Decrypts the ad unit map ({"payload", "iv"}), makes it the live config and stores it.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun saveApiData(data: String) {
        val response = JSONObject(data)
        val config = json.decodeFromString(
            SdkConfig.serializer(),
            AdCacheManager.decryptPayload(response.getString("payload"), response.getString("iv"))
        )
        AdCacheManager.config = config
        dataStore.edit(SaveSdkConfigPreferences(config, null) as suspend (MutablePreferences) -> Unit)
    }

    /**
     * Makes the server's in-house config the live one and stores it.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun saveInHouseApiData(data: String) {
        val sessionInfo = json.decodeFromString(SessionInfo.serializer(), data)
        AdCacheManager.sessionInfo = sessionInfo
        dataStore.edit(SaveSessionInfoPreferences(sessionInfo, null) as suspend (MutablePreferences) -> Unit)
    }

    /**
     * Stores the string as it is under dataKey.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun saveData(data: String) {
        dataStore.edit(SaveStringPreferences(data, null) as suspend (MutablePreferences) -> Unit)
    }

    /**
     * Drops the stored in-app bids.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun clearInAppBids() {
        dataStore.edit(ClearInAppBidsPreferences(null) as suspend (MutablePreferences) -> Unit)
    }

    /**
     * Writes the in-memory state (user data, stats, counters, caps, cached bids) to the store.
     */
    suspend fun updateValues() {
        dataStore.edit { PreferencesSaver(it).save() }
    }

    private suspend fun <T> read(key: Preferences.Key<String>, serializer: kotlinx.serialization.KSerializer<T>): T? =
        dataStore.data.first()[key]?.let { runCatching { json.decodeFromString(serializer, it) }.getOrNull() }

    companion object {
        @JvmField
        val json = Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
            coerceInputValues = true
        }

        @JvmField val dataKey = stringPreferencesKey("a")
        @JvmField val adUnitsKey = stringPreferencesKey("b")
        @JvmField val serverInfoKey = stringPreferencesKey("c")
        @JvmField val userInfoKey = stringPreferencesKey("d")
        @JvmField val sdkDataKey = stringPreferencesKey("e")
        @JvmField val serverDataKey = stringPreferencesKey("f")
        @JvmField val freqCapKey = stringPreferencesKey("g")
        @JvmField val inAppSspKey = stringPreferencesKey("h")

        /**
         * The rewarded formats; their bids may come from an SSP's native-bid code.
         */
        val rewardedAdTypes = setOf<AdType>(AdType.Rewarded2, AdType.RI)

        private val stores = mutableMapOf<String, DataStore<Preferences>>()

        private fun dataStoreOf(context: Context): DataStore<Preferences> = synchronized(stores) {
            val file = File(context.filesDir, "crackle_sdk.preferences_pb")
            stores.getOrPut(file.absolutePath) { PreferenceDataStoreFactory.create { file } }
        }
    }
}
