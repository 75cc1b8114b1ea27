package `in`.mellavo.admon.feature.customAdapter.mediationHelpers.admob

import admon.mediation.AdmonMediation
import app.rewarded.ExternalInterstitialAdapter
import `in`.mellavo.crossword.go.AdSwitches
import `in`.mellavo.crossword.go.DartSide
import mediation.customadapter.CustomAdapter
import org.json.JSONObject
import org.junit.After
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
 * The AdMob custom event from the app's start, with multi-mediation (AdMob first) and the custom
 * adapter switched on (this game's settings leave both off): the decision maker's start loads the
 * custom adapter's data with the interstitial external flow on (under multi-mediation the switch's
 * fields 7-9), the external waterfall preloads InMobi's placement, Google Mobile Ads builds
 * PsAdmobCustomAdapter by its class name from the ad unit's mediation group, its interstitial load
 * is served by the waterfall's ad, and Dart's showInterstitial shows it. The SDK is process-wide:
 * this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.admobcustom"])
class PsAdmobCustomAdapterTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        System.clearProperty("gma.mediation.customevents")
    }

    @Test
    fun admobsInterstitialGroupGetsTheExternalWaterfallsAd() {
        // What Dart saved for the game: multi-mediation (AdMob, then MAX) for the user's variant, the
        // external flow for interstitial variant 0 and its waterfall (start gap 0 s, next line 1 s,
        // 2 live, 4 not shown, 1 h flush, sample all).
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r", "admon_multimed_var1,AM_MX:;" +
            "admon_custom_adapter_flow_switch,:::::::0:;admon_eca_inter_cont,0:0:1:2:4:3600:1.0").toString())
        gameFile("39-prod-PSUserExperiment.json",
            """{"arr":[{"expName":"admon_multi_mediation_v2","chosenVariant":"1"}]}""")
        // A previous session found the user eligible, downloaded the ad units and the custom
        // adapter's config.
        DartSide.multiMediationSession(
            """{"it":[{"d":{"ver":0,"v":{"AMIT0":{"d":"ca-app-pub-1/it0","fl":[]}}}}],
               "bn":[{"d":{"ver":0,"v":{"AMBN0":{"d":"ca-app-pub-1/bn0","fl":[]}}}}]}""")
        File(app.filesDir, "custom_adapter_wc_v2.json").writeText("""{"app_id":{"inmobi":"inmobi-account"},
            "external_flow_wc":{"interstitial":{"0":["inmobi::1700000001::2.5"]}}}""")
        // AdMob's console puts the custom event in the interstitial unit's mediation group.
        System.setProperty("gma.mediation.customevents",
            "ca-app-pub-1/it0=in.mellavo.admon.feature.customAdapter.mediationHelpers.admob.PsAdmobCustomAdapter,ps,ps_1.0")
        AdSwitches.turnOn(AdSwitches.MULTI_MEDIATION, AdSwitches.CUSTOM_ADAPTER)

        val dart = DartSide.startAds()
        assertTrue(AdmonMediation.getInstance().mediation.isBelvaVoEnabled)

        assertTrue(waitFor { CustomAdapter.instance.isExternalFlowRunningForInterstitial() })
        assertTrue(waitFor { ExternalInterstitialAdapter.getInstance()?.getLoadedRequests()?.isNotEmpty() == true })

        // AdMob's first load may come before the waterfall had its ad; the load after a show asks
        // the custom event. Dart shows until the custom event's ad is shown (the external flow's
        // view tracking names its label and parameter).
        fun fromTheCustomEvent() = dart.messages("psUtil", "tracking").any {
            it.optString("data").startsWith("ps_custom_adapter_external:interstitial:view:inmobi:") &&
                "ps_1.0@ps@" in it.optString("data") }
        dart.showInterstitialsUntil(2) { fromTheCustomEvent() }
        assertTrue(dart.texts.toString(), fromTheCustomEvent())
        assertEquals(dart.messages("mediation", "interstitialAdView").size, dart.messages("mediation", "interstitialAdDismiss").size)
    }
}
