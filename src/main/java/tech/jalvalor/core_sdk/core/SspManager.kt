package tech.jalvalor.core_sdk.core

import android.content.Context
import app.ads2.AdCacheManager
import app.ads2.CacheAd
import java.util.Collections
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.ssp.SSP

/**
 * The SSP adapters the SDK knows, and the cache every adapter puts its loaded ads into.
 */
object SspManager {

    /**
     * The adapter objects, loaded by class name; an adapter that is not in the app is left out.
     */
    private val adapterClasses = listOf(
        "ads.crackle.AdMobAdapter2",
        "ads.crackle.CrackleBidAdapter",
        "ads.crackle.FyberSspAdapter",
        "ads.crackle.RtbSspAdapter"
    )

    val sspMap: MutableMap<String, SSP> by lazy {
        Collections.synchronizedMap(LinkedHashMap<String, SSP>().apply {
            adapterClasses.forEach { name ->
                runCatching { Class.forName(name).getField("INSTANCE").get(null) as SSP }
                    .getOrNull()?.let { put(it.name, it) }
            }
        })
    }

    /**
     * The key the ad server handed in its last response; sent back with each Ad Manager request.
     */
    @Volatile
    var currentKey: String = ""

    /**
     * Keeps a loaded ad for expireDurationSeconds (55 when not positive) under the ad unit of its
     * format and placement, and rearms the expiry timer.
     */
    fun cacheAd(
        context: Context,
        sspId: String,
        adType: AdType,
        ad: Any,
        expireDurationSeconds: Int,
        placement: String,
        crackleAd: CrackleAd
    ) {
        val adUnitInfo = AdCacheManager.findAdUnitInfo(adType, placement)
        val expiryTime = System.currentTimeMillis() + (if (expireDurationSeconds > 0) expireDurationSeconds else 55) * 1000L
        synchronized(AdCacheManager.cachedAds) {
            AdCacheManager.cachedAds.add(CacheAd(sspId, adUnitInfo, ad, expiryTime, crackleAd, null))
        }
        AdCacheManager.scheduleExpiry(context)
    }

    /**
     * Takes the key of the Crackle entry among the ad server's adapter responses, when there is one.
     */
    fun processConfig(context: Context, responseInfo: String) {
        responseInfo.getGamParamValue()?.let { currentKey = it }
    }
}
