package `in`.mellavo.admon.feature.customAdapter.mediationHelpers.admob

import app.admon.identity.AdmonStore
import app.rewarded.ExternalInterstitialAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import mediation.customadapter.CustomAdapter
import networks.NetworksTestSettings
import networks.NetworksTestSettings.Companion.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The AdMob custom event: Google Mobile Ads builds PsAdmobCustomAdapter by its class name from the
 * ad unit's mediation group, and its interstitial load is served by the custom adapter's external
 * waterfall.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.admobcustom"])
class PsAdmobCustomAdapterTest {
    private val config = """{"app_id":{"inmobi":"inmobi-account"},
        "external_flow_wc":{"interstitial":{"1_2":["inmobi::1700000001::2.5"]}}}"""

    @After
    fun tearDown() {
        System.clearProperty("gma.mediation.customevents")
    }

    @Test
    fun admobsInterstitialGroupGetsTheExternalWaterfallsAd() {
        val settings = NetworksTestSettings(
            runtimes = mapOf(
                "admon_custom_adapter_flow_switch" to "0:0:0:0:1:0",
                "admon_eca_inter_cont" to "1_2:0:1:2:4:3600:1.0",
            )
        )
        val activity = NetworksTestSettings.install(settings)
        AdmonStore.saveToFile("custom_adapter_wc_v2.json", config)
        CustomAdapter.instance.loadCustomAdapterData(39, "prod", false, 1, 1, 1, true)
        assertTrue(idleUntil { ExternalInterstitialAdapter.getInstance()!!.getLoadedRequests().isNotEmpty() })

        System.setProperty(
            "gma.mediation.customevents",
            "gma-it-1=in.mellavo.admon.feature.customAdapter.mediationHelpers.admob.PsAdmobCustomAdapter,ps,ps_1.0"
        )
        val events = mutableListOf<String>()
        var loaded: InterstitialAd? = null
        InterstitialAd.load(activity, "gma-it-1", AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) { loaded = ad; events.add("loaded") }
            override fun onAdFailedToLoad(error: LoadAdError) { events.add("failed ${error.message}") }
        })
        assertTrue(events.toString(), idleUntil { loaded != null })

        loaded!!.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() { events.add("showed") }
            override fun onAdDismissedFullScreenContent() { events.add("dismissed") }
        }
        loaded!!.show(activity)
        assertTrue(idleUntil { "dismissed" in events })
        assertEquals(listOf("loaded", "showed", "dismissed"), events)
        assertTrue(settings.exceptions.joinToString { it.toString() }, settings.exceptions.isEmpty())
    }
}
