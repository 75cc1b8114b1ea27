/*
 * Stores the SDK's session configuration in a private SharedPreferences file and reads each value
 * back with a built-in fallback. setSessionConfiguration writes endpoints, labels, timing values
 * and Gson-serialized headers, ad cache, ad units and frequency cap in one batched edit. The typed
 * getters read these values through the nullable-string and nullable-int helpers, which map
 * sentinel values back to null. Because of that, each getter applies its default twice: once for
 * an absent key and once for a stored null. Structured values are parsed with Gson, and most parse
 * failures fall back to empty or zero values instead of throwing.
 */
package com.evtavio.sdk.utility

import android.content.Context
import android.content.SharedPreferences

import com.evtavio.sdk.data.responses.AdCache
import com.evtavio.sdk.data.responses.FrequencyCapConfig
import com.evtavio.sdk.data.responses.Header
import com.evtavio.sdk.data.responses.SessionAdUnitConfig
import com.evtavio.sdk.data.responses.SessionConfiguration
import com.evtavio.sdk.interfaces.utility.ISharedPreferencesUtility
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal class SharedPreferencesUtility(private val context: Context): ISharedPreferencesUtility {

    /**
     * Name of the preferences file that every read and write opens in private mode; renaming it
     * would leave values already stored under the old name unreachable.
     */
    private var evtavioPreferencesKey = "EVTAVIO_PREFERENCES"

    /**
     * Each key is shared by a setter and its getter, so renaming only one side makes the getter
     * see an absent key and return its default.
     */
    private val TRACKING_URL_KEY = "tracking_url"
    private val NON_TRACKING_URL_KEY = "non_tracking_url"
    private val ERROR_URL_KEY = "error_url"
    private val AD_REPORT_URL_KEY = "ad_report_url"
    private val HEADERS_KEY = "headers"
    private val RAISE_VOLUME_NOTICE_LABEL_KEY = "raise_volume_notice_label"
    private val UNMUTE_NOTICE_LABEL_KEY = "unmute_notice_label"
    private val RAISE_VOLUME_BUTTON_LABEL_KEY = "raise_volume_button_label"
    private val CLOSE_AD_BUTTON_LABEL_KEY = "close_ad_button_label"
    private val REPORT_AD_BUTTON_LABEL_KEY = "report_ad_button"
    private val REQUEST_TIMEOUT_KEY = "request_timeout"
    private val AD_CACHE_KEY = "ad_cache"
    private val OPEN_MEASUREMENT_IMPRESSION_DELAY = "open_measurement_impression_delay"
    private val AD_UNITS_KEY = "ad_units"
    private val FREQUENCY_CAP_KEY = "frequency_cap"

    // Sentinel values stored in place of null
    private val DEFAULT_NULLABLE_STRING = "null string"
    /**
     * Since this number and the string above are read back as null, a real value equal to either
     * cannot be stored and read back unchanged.
     */
    private val DEFAULT_NULLABLE_INT = -197

    /**
     * These fallbacks are returned when a key is absent or holds the null sentinel;
     * DEFAULT_AD_CACHE is the JSON literal null, which Gson parses to a null AdCache.
     */
    private val DEFAULT_TRACKING_URL = "https://ad.host-one.example/v2/aaf/requests"
    private val DEFAULT_NON_TRACKING_URL = "https://ad.host-two.example/v2/aaf/requests"
    private val DEFAULT_ERROR_URL = "https://error.host-two.example/v2/errors"
    private val DEFAULT_AD_REPORT_URL = "https://ad-report.host-three.example/?id={{AD_ID}}"
    private val DEFAULT_HEADERS = "{}"
    private val DEFAULT_RAISE_VOLUME_NOTICE_LABEL = "Raise volume to earn your reward"
    private val DEFAULT_UNMUTE_NOTICE_LABEL = "Unmute phone to earn your reward"
    private val DEFAULT_RAISE_VOLUME_BUTTON_LABEL = "Turn Up Volume"
    private val DEFAULT_CLOSE_AD_BUTTON_LABEL = "Stop Ad"
    private val DEFAULT_REPORT_AD_BUTTON_LABEL = "Report Ad"
    private val DEFAULT_REQUEST_TIMEOUT = 7000
    private val DEFAULT_OPEN_MEASUREMENT_IMPRESSION_DELAY = 400
    private val DEFAULT_AD_CACHE = "null"
    private val DEFAULT_AD_UNITS = "[]"
    private val DEFAULT_FREQUENCY_CAP = "{\"duration\": 1200000}"

    /**
     * Resets the frequency cap to its default and sets the ad cache to the JSON null. It then
     * rereads the stored ad units and rewrites each one as muted and not skippable, keeping its
     * other fields. Each write is a separate apply, so the three writes are not atomic together.
     * If the ad units fail to parse, getAdUnits returns an empty list and "[]" is written.
     */
    override fun revertToDefaultConfigurationForCriticalValues() {
        setSharedPreferencesString(
            FREQUENCY_CAP_KEY,
            DEFAULT_FREQUENCY_CAP
        )
        setSharedPreferencesString(
            AD_CACHE_KEY,
            DEFAULT_AD_CACHE
        )
        setSharedPreferencesString(
            AD_UNITS_KEY,
            Gson().toJson(
                getAdUnits().map { adUnit ->
                    adUnit.copy(
                        isMuted = true,
                        isSkippable = false
                    )
                }
            )
        )
    }

    private fun getPreferenceInstance(): SharedPreferences {
        return context.getSharedPreferences(evtavioPreferencesKey, Context.MODE_PRIVATE)
    }

    /**
     * Returns null for the stored sentinel and also when getInt throws, for example a
     * ClassCastException when the key holds a non-int value. An absent key returns the passed
     * default, so an unset request timeout gives 7000.
     */
    override fun getSharedPreferencesNullableInt(key: String, defaultValue: Int): Int? {
        try {
            val storedValue = getPreferenceInstance().getInt(key, defaultValue)
            if (storedValue == DEFAULT_NULLABLE_INT) {
                return null
            }
            return storedValue
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Applies the same scheme to strings: the sentinel text or any read failure gives null, while
     * an absent key gives defaultValue.
     */
    override fun getSharedPreferencesNullableString(key: String, defaultValue: String): String? {
        try {
            val storedValue = getPreferenceInstance().getString(key, defaultValue)
            if (storedValue.equals(DEFAULT_NULLABLE_STRING)) {
                return null
            }
            return storedValue
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Writes null as the sentinel so the nullable getter can tell a deliberate null from an absent
     * key; apply persists the change asynchronously.
     */
    override fun setSharedPreferencesInt(key: String, value: Int?) {
        val prefsInstance = getPreferenceInstance()
        val prefsInstanceEditor = prefsInstance.edit()
        prefsInstanceEditor.putInt(key, value ?: DEFAULT_NULLABLE_INT)
        prefsInstanceEditor.apply()
    }

    override fun setSharedPreferencesString(key: String, value: String?) {
        val prefsInstance = getPreferenceInstance()
        val prefsInstanceEditor = prefsInstance.edit()
        prefsInstanceEditor.putString(key, value ?: DEFAULT_NULLABLE_STRING)
        prefsInstanceEditor.apply()
    }

    /**
     * Writes the whole configuration through one editor and a single apply, so the values change
     * together in memory. Values go in directly rather than through the sentinel setters. Passing
     * null to SharedPreferences putString removes the key, so a null adCache makes getAdCache read
     * its default and return null.
     */
    fun setSessionConfiguration(config: SessionConfiguration) {
        val prefsInstance = getPreferenceInstance()
        val prefsInstanceEditor = prefsInstance.edit()

        val endpoints = config.endpoints
        prefsInstanceEditor.putString(TRACKING_URL_KEY, endpoints.adTrackingEnabled)
        prefsInstanceEditor.putString(NON_TRACKING_URL_KEY, endpoints.adTrackingDisabled)
        prefsInstanceEditor.putString(ERROR_URL_KEY, endpoints.error)
        prefsInstanceEditor.putString(AD_REPORT_URL_KEY, endpoints.adReport)

        prefsInstanceEditor.putString(HEADERS_KEY, Gson().toJson(config.headers))

        val labels = config.labels
        prefsInstanceEditor.putString(RAISE_VOLUME_NOTICE_LABEL_KEY, labels.raiseVolumeNotice)
        prefsInstanceEditor.putString(UNMUTE_NOTICE_LABEL_KEY, labels.unmuteNotice)
        prefsInstanceEditor.putString(RAISE_VOLUME_BUTTON_LABEL_KEY, labels.raiseVolumeButton)
        prefsInstanceEditor.putString(CLOSE_AD_BUTTON_LABEL_KEY, labels.closeAdButton)
        prefsInstanceEditor.putString(REPORT_AD_BUTTON_LABEL_KEY, labels.reportAdButton)

        prefsInstanceEditor.putInt(REQUEST_TIMEOUT_KEY, config.requestTimeout)

        prefsInstanceEditor.putString(AD_CACHE_KEY, config.adCache?.let { Gson().toJson(it) } ?: null)

        prefsInstanceEditor.putInt(OPEN_MEASUREMENT_IMPRESSION_DELAY, config.omImpressionDelay)

        prefsInstanceEditor.putString(AD_UNITS_KEY, Gson().toJson(config.adUnits))

        prefsInstanceEditor.putString(FREQUENCY_CAP_KEY, Gson().toJson(config.frequencyCap))

        prefsInstanceEditor.apply()
    }

    /**
     * Each string getter returns its default both when the key is absent and when the null
     * sentinel is stored.
     */
    fun getTrackingURL(): String {
        return getSharedPreferencesNullableString(TRACKING_URL_KEY, DEFAULT_TRACKING_URL)
            ?: DEFAULT_TRACKING_URL
    }

    fun getNonTrackingURL(): String {
        return getSharedPreferencesNullableString(NON_TRACKING_URL_KEY, DEFAULT_NON_TRACKING_URL)
            ?: DEFAULT_NON_TRACKING_URL
    }

    fun getErrorURL(): String {
        return getSharedPreferencesNullableString(ERROR_URL_KEY, DEFAULT_ERROR_URL)
            ?: DEFAULT_ERROR_URL
    }

    fun getAdReportURL(): String {
        return getSharedPreferencesNullableString(AD_REPORT_URL_KEY, DEFAULT_AD_REPORT_URL)
            ?: DEFAULT_AD_REPORT_URL
    }

    /**
     * Parses the stored JSON as a list of Header and turns it into a map; when keys repeat, the
     * last header wins. When nothing is stored, the default "{}" is an object rather than an
     * array, so Gson throws and the catch returns an empty map, as it does for any malformed
     * value.
     */
    fun getHeaders(): Map<String, String> {
        return try {
            val headers: List<Header>? = Gson().fromJson(
                getSharedPreferencesNullableString(HEADERS_KEY, DEFAULT_HEADERS),
                object : TypeToken<List<Header>>() {}.type
            )
            (headers ?: emptyList())
                .map { header -> header.key to header.value }
                .associate { it.first to it.second }
        } catch (e: Exception) {
            mapOf()
        }
    }

    fun getRaiseVolumeNoticeLabel(): String {
        return getSharedPreferencesNullableString(
            RAISE_VOLUME_NOTICE_LABEL_KEY,
            DEFAULT_RAISE_VOLUME_NOTICE_LABEL
        )
            ?: DEFAULT_RAISE_VOLUME_NOTICE_LABEL
    }

    fun getUnmuteNoticeLabel(): String {
        return getSharedPreferencesNullableString(
            UNMUTE_NOTICE_LABEL_KEY,
            DEFAULT_UNMUTE_NOTICE_LABEL
        )
            ?: DEFAULT_UNMUTE_NOTICE_LABEL
    }

    fun getRaiseVolumeButtonLabel(): String {
        return getSharedPreferencesNullableString(
            RAISE_VOLUME_BUTTON_LABEL_KEY,
            DEFAULT_RAISE_VOLUME_BUTTON_LABEL
        )
            ?: DEFAULT_RAISE_VOLUME_BUTTON_LABEL
    }

    fun getCloseAdButtonLabel(): String {
        return getSharedPreferencesNullableString(
            CLOSE_AD_BUTTON_LABEL_KEY,
            DEFAULT_CLOSE_AD_BUTTON_LABEL
        )
            ?: DEFAULT_CLOSE_AD_BUTTON_LABEL
    }

    fun getReportAdButtonLabel(): String {
        return getSharedPreferencesNullableString(
            REPORT_AD_BUTTON_LABEL_KEY,
            DEFAULT_REPORT_AD_BUTTON_LABEL
        )
            ?: DEFAULT_REPORT_AD_BUTTON_LABEL
    }

    fun getRequestTimeout(): Int {
        return getSharedPreferencesNullableInt(REQUEST_TIMEOUT_KEY, DEFAULT_REQUEST_TIMEOUT)
            ?: DEFAULT_REQUEST_TIMEOUT
    }

    /**
     * Returns null when the sentinel is stored or when the stored text is the JSON literal null;
     * this getter has no catch, so Gson's exception for malformed text reaches the caller.
     */
    fun getAdCache(): AdCache? {
        val stringAdCache = getSharedPreferencesNullableString(AD_CACHE_KEY, DEFAULT_AD_CACHE) ?: return null
        return Gson().fromJson(stringAdCache, AdCache::class.java)
    }

    fun getOmImpressionDelay(): Int {
        return getSharedPreferencesNullableInt(OPEN_MEASUREMENT_IMPRESSION_DELAY, DEFAULT_OPEN_MEASUREMENT_IMPRESSION_DELAY)
            ?: DEFAULT_OPEN_MEASUREMENT_IMPRESSION_DELAY
    }

    /**
     * Parses the stored JSON array of ad unit configurations; a parse failure gives an empty list,
     * which revertToDefaultConfigurationForCriticalValues would then save as "[]".
     */
    fun getAdUnits(): List<SessionAdUnitConfig> {
        return try {
            Gson().fromJson(
                getSharedPreferencesNullableString(AD_UNITS_KEY, DEFAULT_AD_UNITS),
                object : TypeToken<List<SessionAdUnitConfig>>() {}.type
            )
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Parses the stored frequency cap object; on any failure it returns a FrequencyCapConfig built
     * with 0.
     */
    fun getFrequencyCap(): FrequencyCapConfig {
        return try {
            Gson().fromJson(
                getSharedPreferencesNullableString(FREQUENCY_CAP_KEY, DEFAULT_FREQUENCY_CAP),
                FrequencyCapConfig::class.java
            )
        } catch (e: Exception) {
            FrequencyCapConfig(0)
        }
    }
}
