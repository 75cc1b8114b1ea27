package mediation.customadapter

import app.rewarded.ExternalInterstitialAdapter
import com.inmobi.sdk.InMobiSdk
import `in`.mellavo.crossword.go.AdSwitches
import `in`.mellavo.crossword.go.DartSide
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
 * Jobs 1-3 (ECA) from the app's start, the custom adapter switched on (this game's settings leave
 * it off): once MAX has started, MaxMediationController.onInitialized loads the custom adapter's
 * data (the flow-switch runtime and the config a previous session cached) with the interstitial
 * external flow on for the user's variant; the external waterfall starts InMobi and preloads its
 * placement; MAX's waterfall gets that ad through its custom network PsMaxCustomAdapter, and Dart's
 * showInterstitial shows it. The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["networkstest.eca"])
class ExternalFlowTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        System.clearProperty("applovin.mediation.networks")
    }

    @Test
    fun externalInterstitialIsPreloadedAndServedToMax() {
        // What Dart saved for the game: the external flow for interstitial variant 0 (the user's,
        // external bn:it:rv are fields 4-6) and its waterfall (start gap 0 s, next line 1 s, 2 live,
        // 4 not shown, 1 h flush, sample all).
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r",
            "admon_custom_adapter_flow_switch,::::0:;admon_eca_inter_cont,0:0:1:2:4:3600:1.0").toString())
        // The config a previous session downloaded.
        File(app.filesDir, "custom_adapter_wc_v2.json").writeText("""{"app_id":{"inmobi":"inmobi-account"},
            "external_flow_wc":{"interstitial":{"0":["inmobi::1700000001::2.5"]}}}""")
        // MAX's dashboard puts the custom network in the game's interstitial unit's waterfall.
        System.setProperty("applovin.mediation.networks", "YOUR_MAX_INTERSTITIAL_ID_ANDROID_39=PsMaxCustomAdapter," +
            "in.mellavo.admon.feature.customAdapter.mediationHelpers.max.PsMaxCustomAdapter,ps_1.0")
        AdSwitches.turnOn(AdSwitches.CUSTOM_ADAPTER)

        val dart = DartSide.startAds()

        // Job 1: MAX's start loaded the custom adapter's data.
        assertTrue(waitFor { CustomAdapter.instance.isExternalFlowRunningForInterstitial() })
        assertTrue(CustomAdapter.instance.getIsCustomAdapterConfigLoaded())

        // Job 2: InMobi is started with the config's app id and the placement is preloaded.
        assertTrue(waitFor { ExternalInterstitialAdapter.getInstance()?.getLoadedRequests()?.isNotEmpty() == true })
        assertTrue(InMobiSdk.isSDKInitialized())
        assertEquals("1700000001", ExternalInterstitialAdapter.getInstance()!!.getLoadedRequests().first().first.placementId)

        // Job 3: MAX's first load may come before the waterfall had its ad (onInitialized loads the
        // units first); the load after a show asks the custom network. Dart shows until the custom
        // network's ad is shown: its revenue names the network's placement.
        fun fromTheCustomNetwork() = dart.messages("mediation", "calculateAndUpdateAdRevenueFromImpressionMax")
            .any { it.optString("networkPlacement") == "ps_1.0" }
        dart.showInterstitialsUntil(2) { fromTheCustomNetwork() }
        assertTrue(dart.texts.toString(), fromTheCustomNetwork())
        assertTrue(dart.messages("psUtil", "tracking").any {
            it.optString("data").startsWith("ps_custom_adapter_external:interstitial:view:inmobi:") })
    }
}
