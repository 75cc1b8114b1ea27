package networks

import admon.mediation.ActivityHolder
import admon.mediation.AdmonMediation
import admon.mediation.AppSettings
import android.app.Activity
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The game's settings for the networks part's tests: runtimes and experiment variants from maps,
 * features switched on by name (the game itself leaves most of them off), exceptions collected.
 */
open class NetworksTestSettings(
    private val runtimes: Map<String, String> = emptyMap(),
    private val variants: Map<String, Int> = emptyMap(),
    private val features: Set<String> = emptySet(),
    private val game: Int = 39,
) : AppSettings() {
    val exceptions = mutableListOf<Exception>()
    val counters = mutableListOf<List<String>>()

    fun on(name: String) = name in features

    override fun getRuntime(key: String): String = runtimes[key] ?: ""
    override fun gameId(): Int = game
    override fun trackingId(): String = "tracking-1"
    override fun syncId(): String = "sync-1"
    override fun userHashParams(): String = ""
    override fun installTimestamp(): Long = 1_700_000_000L
    override fun purchaseTimestamp(): Long = 0L
    override fun totalIAPAmount(): Double = 0.0
    override fun isSubscriber(): Boolean = false
    override fun hasConsent(): Boolean = true
    override fun walletBalance(): Int = 0
    override fun getExperimentVariant(category: String): Int = variants[category] ?: 0
    override fun trackCounter(category: String, name: String, location: String, screen: String, reason: String,
                              source: String, extra: String, value: String, preRoll: String) {
        counters.add(listOf(category, name, location, screen, reason, source, extra, value, preRoll))
    }
    override fun logException(exception: Exception) {
        exceptions.add(exception)
    }

    override fun featureCustomAdapterEnabled() = on("customAdapter")
    override fun featureMysteryBoxEnabled() = on("mysteryBox")
    override fun featureTallaRaWithAdsEnabled() = on("tallaRa")
    override fun featureZenteNorEnabled() = on("zenteNor")
    override fun featureAudioAdsEnabled() = on("audio")
    override fun featureAudioAdsCaching() = on("audioCaching")
    override fun featureDalvaVelEnabled() = on("dalvaVel")
    override fun featureBelvaVoEnabled() = on("belvaVo")
    override fun featureForceClose() = on("forceClose")
    override fun featureAppOpenEnabled() = on("appOpen")
    override fun featureSelectiveInitEnabled() = on("selectiveInit")
    override fun featurePriceCeilingBannerEnabled() = on("priceCeilingBanner")
    override fun featureITCachingV3Enabled() = on("itCachingV3")
    override fun featureMultipleBannerCachingEnabled() = on("multipleBanner")

    companion object {
        /** A started activity held where the ad code looks for it, and these settings installed. */
        fun install(settings: NetworksTestSettings): Activity {
            ShadowLog.stream = System.out
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            ActivityHolder.setActivity(activity)
            AdmonMediation.instance.admonConfig = settings
            return activity
        }

        /** Runs the main looper until the condition holds or the deadline passes. */
        fun idleUntil(timeoutMs: Long = 60_000, condition: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + timeoutMs
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return true
                Thread.sleep(20)
            }
            shadowOf(Looper.getMainLooper()).idle()
            return condition()
        }
    }
}
