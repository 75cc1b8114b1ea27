package ads.amazon

import ad.manager.InterstitialAdManager
import ad.manager.VideoAdManager
import com.amazon.device.ads.AdRegistration
import `in`.mellavo.crossword.go.DartSide
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import `in`.mellavo.crossword.go.DartSide.gameFile
import `in`.mellavo.crossword.go.DartSide.waitFor

/**
 * Job 9 (single path), from the app's start: with the APS runtimes on for the user's variants, the
 * MAX controller starts Amazon with the game's APS app id, and each interstitial and rewarded load
 * fetches the Amazon bid first and hands it to MAX as the local extra "amazon_ad_response".
 * The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["networkstest.aps"])
class AmazonBidsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun localExtras(manager: Any): List<Map<*, *>> {
        val ads = manager.javaClass.getDeclaredField("adUnitIdToAdObjMap").apply { isAccessible = true }.get(manager) as Map<*, *>
        val field = Class.forName("com.applovin.mediation.ads.MaxAdObject").getDeclaredField("localExtraParameters").apply { isAccessible = true }
        return ads.values.map { field.get(it) as Map<*, *> }
    }

    @Test
    fun amazonBidsReachMaxBeforeItsLoads() {
        // What Dart saved for the game: the APS runtimes, on for every variant.
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r",
            listOf("aapsev_bn", "aapsev_it", "aapsev_rv").joinToString(";") { "$it,0_1_2_3_4_5_6_7_8_9" }).toString())

        val dart = DartSide.startAds()

        assertTrue(waitFor { AdRegistration.isInitialized() })
        assertEquals("YOUR_APS_APP_ID_ANDROID_39", AdRegistration.getAppKey())
        assertTrue(waitFor { dart.call("adsManager", "action", "isInterstitialAvailable") == true })
        assertTrue(waitFor { dart.call("adsManager", "action", "isRewardedVideoAvailable") == true })
        assertTrue(localExtras(InterstitialAdManager).any { it.containsKey("amazon_ad_response") })
        assertTrue(localExtras(VideoAdManager).any { it.containsKey("amazon_ad_response") })
    }
}
