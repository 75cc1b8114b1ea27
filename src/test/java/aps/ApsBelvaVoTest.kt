package aps

import ads.decision.DecisionMaker
import com.amazon.device.ads.AdRegistration
import `in`.mellavo.crossword.go.AdSwitches
import `in`.mellavo.crossword.go.DartSide
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import `in`.mellavo.crossword.go.DartSide.gameFile
import `in`.mellavo.crossword.go.DartSide.waitFor

/**
 * Amazon APS on the multi-mediation ("BelvaVo") path, from the app's start: once MAX is up
 * (MaxInitCallback), ApsManager turns APS on for the interstitial variants the runtime lists and
 * registers the game's APS app; the MAX interstitial then loads with the Amazon bid handed to it
 * as the local extra "amazon_ad_response". The SDK is process-wide: own sandbox.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admon2test.aps"])
class ApsBelvaVoTest {
    @Test
    fun theMaxInterstitialLoadsWithTheAmazonBid() {
        // What Dart saved: multi-mediation with MAX, and APS for interstitial variant 0 (the user's).
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r", "admon_multimed_var1,MX:;aapsev_it_psg,0").toString())
        gameFile("39-prod-PSUserExperiment.json",
            """{"arr":[{"expName":"admon_multi_mediation_v2","chosenVariant":"1"}]}""")
        // The previous session found the user eligible and downloaded the ad units.
        DartSide.multiMediationSession(
            """{"it":[{"d":{"ver":0,"v":{"MXIT0":{"d":"max-it-0","fl":[]}}}}]}""")
        AdSwitches.turnOn(AdSwitches.MULTI_MEDIATION)

        val dart = DartSide.startAds()
        assertTrue(waitFor { dart.messages("psUtil", "tracking").any { it.optString("data").startsWith("ad_tracking_admon_max:interstitial:load:") } })

        assertEquals("YOUR_APS_APP_ID_ANDROID_39", AdRegistration.getAppKey())
        val models = field(DecisionMaker.getInstance().getMaxAds().maxInterstitialController, "models") as Map<*, *>
        val ad = field(models.values.single()!!, "interstitialAd")!!
        val extras = field(ad, "localExtraParameters") as Map<*, *>
        assertTrue(extras.toString(), extras.containsKey("amazon_ad_response"))
    }

    /** A field's value, declared in the object's class or one of its supertypes. */
    private fun field(obj: Any, name: String): Any? =
        generateSequence<Class<*>>(obj.javaClass) { it.superclass }.first { type -> type.declaredFields.any { it.name == name } }
            .getDeclaredField(name).apply { isAccessible = true }.get(obj)
}
