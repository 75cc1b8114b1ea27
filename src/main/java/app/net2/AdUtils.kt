package app.net2

import ad.game.config.AdNetworkConfig
import admon.mediation.AdmonMediation
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal
import java.util.Calendar
import java.util.Formatter
import java.util.Locale
import java.util.TimeZone
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * Helpers shared by the ad SDK: value checks, timestamps (seconds unless named Ms), day
 * boundaries, number formats for tracking, and the names behind ad-unit names
 * ("<mediation code><ad type code><index>", e.g. "MXIT0", "AMRV1", "ODSK1").
 */
@OptIn(ExperimentalContracts::class)
object AdUtils {
    @JvmField
    val instance: AdUtils = this

    private const val SECONDS_IN_A_DAY = 86400L

    // Mediation codes of ad-unit names and their mediation sources.
    private val MEDIATION_CODE_SOURCES = mapOf(
        "MX" to 1, // AppLovin MAX
        "OD" to 2, // Oblatec audio ads
        "PB" to 3, // post-bid (DalvaVel)
        "AM" to 5, // AdMob
        "AU" to 7  // EvtaVio audio ads
    )
    private val MEDIATION_SOURCE_NAMES = mapOf(
        1 to "Max",
        2 to "Oblatec",
        3 to "DalvaVel",
        5 to "Admob",
        7 to "EvtaVio"
    )
    // Ad type codes of ad-unit names: 1 interstitial, 2 banner, 3 rewarded, 4 app open,
    // 7 audio rewarded, 8 audio skippable.
    private val AD_TYPE_CODES = mapOf(1 to "IT", 2 to "BN", 3 to "RV", 4 to "AO", 7 to "RA", 8 to "SK")
    private val POST_BID_NETWORK_NAMES = mapOf("am" to "admob", "im" to "inmobi", "bd" to "bidmachine")

    // ---- value checks ----

    fun isValidString(value: String?): Boolean {
        contract { returns(true) implies (value != null) }
        return !value.isNullOrEmpty()
    }

    fun isValidList(list: List<*>?): Boolean {
        contract { returns(true) implies (list != null) }
        return !list.isNullOrEmpty()
    }

    fun isValidMap(map: Map<*, *>?): Boolean {
        contract { returns(true) implies (map != null) }
        return !map.isNullOrEmpty()
    }

    fun isValidJSONObject(json: JsonObject?): Boolean {
        contract { returns(true) implies (json != null) }
        return !json.isNullOrEmpty()
    }

    fun isValidJSONObject(json: JSONObject?): Boolean {
        contract { returns(true) implies (json != null) }
        return json != null && json.length() > 0
    }

    fun isValidJSONArray(json: JsonArray?): Boolean {
        contract { returns(true) implies (json != null) }
        return !json.isNullOrEmpty()
    }

    fun isValidJSONArray(json: JSONArray?): Boolean {
        contract { returns(true) implies (json != null) }
        return json != null && json.length() > 0
    }

    /** A downloaded admon config holds the MAX ad-unit list ("maxAds"). */
    fun isValidConfig(config: JsonObject): Boolean = config["maxAds"] is JsonArray

    // ---- time ----

    fun getCurrentTimestampMs(): Long = System.currentTimeMillis()

    fun getCurrentTimestamp(): Long = getCurrentTimestampMs() / 1000

    val currentTimestamp: Long
        @JvmName("currentTimestampValue") get() = getCurrentTimestamp()

    fun getTimeDifference(fromTimestamp: Long): Long = getCurrentTimestamp() - fromTimestamp

    fun convertToMilliSeconds(seconds: Long): Long = seconds * 1000

    val currentHour: Int
        get() = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

    /** The local zone's offset from UTC in seconds, daylight saving included. */
    fun getTimezoneOffset(): Long = TimeZone.getDefault().getOffset(getCurrentTimestampMs()) / 1000L

    val timezoneOffset: Long
        @JvmName("timezoneOffsetValue") get() = getTimezoneOffset()

    /** UTC midnight of the day that holds timestamp (seconds). */
    fun getMidnightTimestamp(timestamp: Long = getCurrentTimestamp()): Long =
        timestamp - Math.floorMod(timestamp, SECONDS_IN_A_DAY)

    val midnightTimestamp: Long
        @JvmName("midnightTimestampValue") get() = getMidnightTimestamp()

    /** The local midnight (as a timestamp, seconds) of the local day that holds timestamp. */
    fun getLocalMidnightTimestamp(timestamp: Long = getCurrentTimestamp()): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = convertToMilliSeconds(timestamp)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis / 1000
    }

    val localMidnightTimestamp: Long
        @JvmName("localMidnightTimestampValue") get() = getLocalMidnightTimestamp()

    /**
     * The local date of timestamp, as the UTC midnight of that date: two such values differ by
     * whole days (86400 s each), whatever daylight saving does in between.
     */
    fun getLocalMidnightTimestampUsingUtc(timestamp: Long): Long {
        val offset = TimeZone.getDefault().getOffset(convertToMilliSeconds(timestamp)) / 1000L
        return getMidnightTimestamp(timestamp + offset)
    }

    /** The local midnight n days before today's. */
    fun getDMinusNthDayMidnightTimestamp(n: Number): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = convertToMilliSeconds(getLocalMidnightTimestamp())
        calendar.add(Calendar.DAY_OF_YEAR, -n.toInt())
        return calendar.timeInMillis / 1000
    }

    // ---- platform ----

    fun isAndroid(): Boolean = true

    fun isIOS(): Boolean = false

    val isAndroid: Boolean
        @JvmName("isAndroidValue") get() = isAndroid()

    val isIOS: Boolean
        @JvmName("isIOSValue") get() = isIOS()

    /** The app's build number (its version code). */
    fun getBuildNumber(): Int = AdmonMediation.instance.utilPlatform.getBuildNumber()

    /** The config environment: "staging" in test mode, else "prod". */
    fun getEnvString(): String = if (AdmonMediation.instance.admonConfig.testMode()) "staging" else "prod"

    val envString: String
        @JvmName("envStringValue") get() = getEnvString()

    /** The client code the tracking server knows: 0 Android, 1 iOS. */
    fun getTrackingClient(): Int = if (isAndroid()) 0 else 1

    /** Waits the given seconds before the next ad unit is set up, so memory can settle. */
    suspend fun waitForMinMemoryAvailable(seconds: Number) {
        delay(seconds.toLong() * 1000L)
    }

    // ---- formats ----

    fun toNonScientificString(value: Double): String = BigDecimal.valueOf(value).toPlainString()

    fun toNonScientificString(value: Float): String = toNonScientificString(value.toDouble())

    /** Formats with Locale.US, so the decimal separator is always '.'. */
    fun formatStringDouble(value: Double, format: String): String = Formatter(Locale.US).use {
        it.format(format, value).toString()
    }

    /** Keeps letters and digits only: "Google AdMob" gives "GoogleAdMob". */
    fun sanitizeData(value: String): String = value.filter { it.isLetterOrDigit() }

    /** An error text made fit for an '@'-joined tracking field: no '@', no line breaks. */
    fun trimError(error: String): String = error.replace('@', ' ').replace('\n', ' ').trim()

    /** Lower-cases and keeps the letters a-z only: "Main Screen_2" gives "mainscreen". */
    fun sanitizeToLowercaseAlphabets(value: String): String =
        value.lowercase(Locale.ROOT).filter { it in 'a'..'z' }

    /** Index of the bucket that value falls in: the count of thresholds it reaches. */
    fun getBucketIndex(value: Double, thresholds: List<Double>): Int {
        var index = 0
        while (index < thresholds.size && value >= thresholds[index]) {
            index++
        }
        return index
    }

    inline fun <reified T> toKotlinList(array: JsonArray): List<T> = array.map { element ->
        val primitive = element as? JsonPrimitive
        val value: Any? = when (T::class) {
            String::class -> primitive?.content
            Int::class -> primitive?.intOrNull
            Long::class -> primitive?.longOrNull
            Double::class -> primitive?.doubleOrNull
            Boolean::class -> primitive?.booleanOrNull
            else -> element
        }
        value as T
    }

    fun toJsonArray(list: List<String>?): JsonArray =
        JsonArray(list.orEmpty().map { JsonPrimitive(it) as JsonElement })

    // ---- names behind ad types, placements and mediation sources ----

    /** The ad type's name in tracking: "interstitial", "banner", "w2e" (rewarded), "app_open", "audio". */
    fun getTrackAdType(adType: Int): String = when (adType) {
        1 -> "interstitial"
        2 -> "banner"
        3 -> "w2e"
        4 -> "app_open"
        7, 8 -> "audio"
        else -> ""
    }

    /** The ad type's code in ad-unit names: "IT", "BN", "RV", "AO", "RA", "SK". */
    fun getIdentifierForAdType(adType: Int): String = AD_TYPE_CODES[adType] ?: ""

    /** The ad type of an ad-unit name ("MXIT0" gives 1), or -1. */
    fun getAdTypeForAdUnitName(adUnitName: String): Int {
        val code = adUnitName.drop(2).take(2)
        return AD_TYPE_CODES.entries.firstOrNull { it.value == code }?.key ?: -1
    }

    /** The mediation code of an ad-unit name: its first two letters ("MXIT0" gives "MX"). */
    fun getMediationCodeForAdUnitName(adUnitName: String): String = adUnitName.take(2)

    fun getMediationSourceForMediationCode(mediationCode: String): Int =
        MEDIATION_CODE_SOURCES[mediationCode.uppercase(Locale.ROOT)] ?: -1

    /** The mediation source of an ad-unit name ("AMBN0" gives 5), or -1. */
    fun getMediationSourceForAdUnitName(adUnitName: String): Int =
        getMediationSourceForMediationCode(getMediationCodeForAdUnitName(adUnitName))

    fun getMediationSourceName(mediationSource: Int): String =
        MEDIATION_SOURCE_NAMES[mediationSource] ?: "Unknown"

    /** The tracking key of impression-level revenue for a mediation source. */
    fun getILRDTrackK(mediationSource: Int): String = when (mediationSource) {
        2, 7 -> "audio_ilrd"
        else -> getMediationSourceName(mediationSource).lowercase(Locale.ROOT) + "_ilrd"
    }

    /** The placement's name in tracking: "interstitials", "videos", "banners", "app_open" ... */
    fun getNameForGamePlacement(gamePlacement: Int): String =
        AdNetworkConfig.PLACEMENT_TYPE_ABBREVIATIONS[gamePlacement] ?: when (gamePlacement) {
            2 -> "banners"
            4 -> "app_open"
            6 -> "audio"
            7 -> "screen_transition"
            10 -> "inactivity"
            else -> gamePlacement.toString()
        }

    /** The normal placement of a back-to-back one: 8 (after an interstitial) gives 1, 9 (after a video) 3. */
    fun getNormalPlacementNameForBackToBack(gamePlacement: Int): Int = when (gamePlacement) {
        8 -> 1
        9 -> 3
        else -> gamePlacement
    }

    /** The network behind a post-bid network key ("am" gives "admob"); unknown keys as they are. */
    fun getNetworkNameForKey(networkKey: String): String = POST_BID_NETWORK_NAMES[networkKey] ?: networkKey
}
