/*
 * Keeps the process-wide ad cache state in one singleton: the cached ads, SSP instances keyed by
 * name, the SDK config, and session, user and consent data. Each cached ad has an expiry time.
 * scheduleExpiry posts one delayed task on a private handler thread for the earliest expiry. That
 * task runs removeExpiredAds, which drops expired entries, destroys their banner or native views
 * through the matching SSP, calls loadCacheAd for each, and then calls scheduleExpiry again, so
 * the two methods form a loop. The other helpers pick ad unit config, build request extras,
 * compute backoff delays and decrypt payloads.
 */
package app.ads2

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.ViewGroup
import resources.stackTraceLines
import resources.synchronizedArrayList
import tech.jalvalor.core_sdk.ads.nativeads.CrackleNativeAd
import tech.jalvalor.core_sdk.core.AdConfig2
import tech.jalvalor.core_sdk.core.AdDefaults
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.KeyBuilder
import tech.jalvalor.core_sdk.core.SdkConfig
import tech.jalvalor.core_sdk.core.SessionInfo
import tech.jalvalor.core_sdk.core.SspManager
import tech.jalvalor.core_sdk.core.UserData
import tech.jalvalor.core_sdk.ssp.SSP
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.ceil
import kotlin.math.pow

internal object AdCacheManager {

    val cacheKey: AtomicReference<String>  = AtomicReference("")

    val sspMap = Collections.synchronizedMap(mutableMapOf<String, SSP>())

    /**
     * The synchronized wrapper locks each single call only, so compound reads such as count,
     * filter and minOf are wrapped in synchronized(cachedAds) to see a consistent list.
     */
    val cachedAds = synchronizedArrayList<CacheAd>()

    var config: SdkConfig = AdDefaults.createDefaultAdUnits()

    var sessionInfo: SessionInfo = SessionInfo()

    var userData: UserData = UserData()

    var consentData: GamParameters = GamParameters(false, "", "", false)

    var defaultKey: String = "default"

    /**
     * Holds the one pending expiry runnable so that scheduleExpiry can cancel it before posting a
     * new one, which keeps at most one expiry task queued.
     */
    var expiryTask: Runnable? = null

    /**
     * Starts true and is flipped to false by the first buildRequestExtras call that reaches the
     * "co" check.
     */
    val firstRequest = AtomicBoolean(true)

    /**
     * Splits on "~~~" and returns the rest of the first segment that starts with key, so
     * "a=1~~~b=2" with key "b=" gives "2". With no match the result is "". Matching is by prefix
     * only, so key "a" would also match a segment "ab=3".
     */
    fun extractValue(crackleKey: String, key: String): String {
        return crackleKey.split("~~~")
            .firstOrNull { it.startsWith(key) }
            ?.substringAfter(key)
            ?: ""
    }

    // 解密方法
    fun decryptPayload(payload: String, iv: String): String {
        // AES needs a 16, 24 or 32 byte key, so cipher.init throws if the UTF-8 bytes of the built
        // key have any other length.
        val keyBytes = KeyBuilder.buildKey().toByteArray(Charsets.UTF_8)
        val secretKey = SecretKeySpec(keyBytes, "AES")
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val ivBytes = Base64.decode(iv, Base64.DEFAULT)
        // Uses a 128-bit GCM tag. doFinal checks the tag and throws AEADBadTagException if the
        // key, IV or payload do not match, and this method does not catch it.
        val spec = GCMParameterSpec(128, ivBytes)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)
        val encryptedBytes = Base64.decode(payload, Base64.DEFAULT)
        val decryptedBytes = cipher.doFinal(encryptedBytes)
        return String(decryptedBytes, Charsets.UTF_8)
    }

    // 日期获取
    fun getUtcDateString(): String {
        val now = System.currentTimeMillis()
        val date = Date(now)
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Setting the time zone to UTC makes the date follow UTC, not the device clock's zone.
        val formatter = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(date)
    }



    /**
     * Expiry tasks run on this started background thread, not on the main thread.
     */
    val handler = Handler(HandlerThread("CrackleThread").apply { start() }.looper)

    /**
     * The attempt is capped at 6, so 0 gives 2000 ms, 3 gives 16000 ms, and 6 or more gives 128000
     * ms. A negative attempt gives 2^-n below 1, which truncates to 0 ms.
     */
    fun backoffDelay(attempt: Int): Long {
        val capped = minOf(6, attempt) // 限制最大倍增
        return 2000L * 2.0.pow(capped.toDouble()).toLong()
    }

    var alternateId = ""

    /**
     * Version "0" yields an empty id and "1" yields alternateId. Any other version string is
     * itself returned as the id.
     */
    fun resolveAdUnitId(): String {
        return when (val version = config.version) {
            "0" -> ""
            "1" -> alternateId
            else -> config.version
        }
    }

    /**
     * Counts cached ads with the same appId and placementId. The result is true only when
     * config.strict is set and depth exceeds that count: depth 3 with 2 cached gives true, 3
     * cached gives false, and strict false always gives false.
     */
    fun hasCapacityFor(adUnitInfo: AdConfig2): Boolean {
        val count = synchronized(cachedAds) {
            cachedAds.count { cacheAd ->
                cacheAd.adUnitInfo.appId == adUnitInfo.appId &&
                        cacheAd.adUnitInfo.placementId == adUnitInfo.placementId
            }
        }

        return config.strict && adUnitInfo.depth > count
    }

    /**
     * The snapshot is taken and removed in two separate locks, and removeAll removes only the
     * snapshot's items, so ads added in between are kept. If no SSP is registered under an ad's
     * name, its view is not destroyed, but loadCacheAd still runs for it.
     */
    fun removeExpiredAds(context: Context) {
        val ads = synchronized(cachedAds) {
            cachedAds.filter { it.expiryTime < System.currentTimeMillis() }
        }
        synchronized(cachedAds) { cachedAds.removeAll(ads) }
        ads.forEach {
            if (it.ad is ViewGroup) synchronized(sspMap) { sspMap[it.ssp]?.destroyBannerAd(it.ad) }
            if (it.ad is CrackleNativeAd) synchronized(sspMap) { sspMap[it.ssp]?.destroyNativeAd(it.ad) }
            loadCacheAd(it.adUnitInfo, context)
        }
        scheduleExpiry(context)
    }

    /**
     * Picks segments whose appId equals the format label. A null, empty or unmatched adUnitId
     * falls back to the first segment. With no segments, first() throws, the error is logged, and
     * a default AdConfig2 is returned.
     */
    fun findAdUnitInfo(adFormat: AdType, adUnitId: String?): AdConfig2 {
        try {
            val applicableAds = config.segments
                .filter { it.appId == adFormat.label }
            return if (adUnitId.isNullOrEmpty()) applicableAds.first()
            else applicableAds.find { it.placementId == adUnitId } ?: applicableAds.first()
        } catch (ex: Throwable) {
            ErrorLogger.logError(
                errorMessage = ex.stackTraceLines(10).joinToString("\n"),
                type = "GET_AD_UNIT_INFO_EXCEPTION"
            )
        }
        return AdConfig2()
    }

    fun buildRequestExtras(context: Context, sspName: String, adUnitId: String, bidPrice: Double, sequenceId: String): Bundle {
        val extras = Bundle()
        // Only SSP names "3" and "14" get extras, and every other name gets an empty Bundle.
        if (sspName == "3" || sspName == "14") {
            extras.putString("seq", sequenceId)
            extras.putString("ex", config.exchangeInfo)
            // Without telephony, or with an empty network country, "cn" is set to "default".
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            val countryCode = telephonyManager?.networkCountryIso
            extras.putString("cn", if (countryCode.isNullOrEmpty()) "default" else countryCode)
            if (SspManager.currentKey.isNotEmpty())
                extras.putString("cs", SspManager.currentKey)
            // getAndSet runs before the contains check, so the first call uses up the flag even
            // when the id contains that path and no "co" is added.
            if (firstRequest.getAndSet(false) && !adUnitId.contains("/NETWORK_CODE/default/"))
                extras.putString("co", config.coCount.toString())
            if (bidPrice > 0.0) {
                // Converts the price to cents, rounded up. The tiny offset stops float error from
                // adding a cent: 1.23*100 is 123.00000000000001, which gives 123, not 124, while
                // 1.234 gives 124.
                val price05 = ceil(bidPrice * (100) - 0.000000001).toInt()
                extras.putString("pf", price05.toString())
            }
        }
        return extras
    }

    fun scheduleExpiry(context:Context) {
        try {
            expiryTask?.let { handler.removeCallbacks(it) } // 删除上次 Runnable
            // When the cache is empty, the earlier task has already been removed and no new one is
            // posted, so the loop stops until scheduleExpiry is called again.
            if (cachedAds.isEmpty()) return
            val earliestExpiry = synchronized(cachedAds) { cachedAds.minOf { it.expiryTime } }
            // The delay is negative when an ad has already expired, and postDelayed then runs the
            // task as soon as possible.
            val delay = earliestExpiry - System.currentTimeMillis()
            val task = Runnable {
                removeExpiredAds(context)
            }
            expiryTask = task
            handler.postDelayed(task, delay)
        } catch (ex: Throwable) {
            ErrorLogger.logError(errorMessage = ex.stackTraceLines(10).joinToString("\n"), type = "EXPIRY_ADS_EXCEPTION")
        }
    }

}
