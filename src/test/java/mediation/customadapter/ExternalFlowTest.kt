package mediation.customadapter

import app.admon.identity.AdmonStore
import app.rewarded.ExternalInterstitialAdapter
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.inmobi.sdk.InMobiSdk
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
 * Jobs 1-3 (ECA): the custom adapter starts from its cached config with the interstitial external
 * flow on, the waterfall starts InMobi and preloads its placement, and MAX's waterfall gets that ad
 * through the PsMaxCustomAdapter network and shows it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["networkstest.eca"])
class ExternalFlowTest {
    private val config = """{"app_id":{"inmobi":"inmobi-account"},
        "external_flow_wc":{"interstitial":{"1_2":["inmobi::1700000001::2.5"]}}}"""

    @After
    fun tearDown() {
        System.clearProperty("applovin.mediation.networks")
    }

    @Test
    fun externalInterstitialIsPreloadedAndServedToMax() {
        val settings = NetworksTestSettings(
            runtimes = mapOf(
                // internal bn:it:rv, then external bn:it:rv (variants listed with "_")
                "admon_custom_adapter_flow_switch" to "0:0:0:0:1:0",
                // placements 1_2: start gap 0 s, next line 1 s, 2 live, 4 not shown, 1 h flush, sample all
                "admon_eca_inter_cont" to "1_2:0:1:2:4:3600:1.0",
            )
        )
        val activity = NetworksTestSettings.install(settings)
        AdmonStore.saveToFile("custom_adapter_wc_v2.json", config)

        // Job 1: MaxMediationController.onInitialized calls this when featureCustomAdapterEnabled.
        CustomAdapter.instance.loadCustomAdapterData(39, "prod", false, 1, 1, 1, true)
        assertTrue(CustomAdapter.instance.isExternalFlowRunningForInterstitial())
        assertTrue(CustomAdapter.instance.getIsCustomAdapterConfigLoaded())

        // Job 2: the network is started with the config's app id and the placement is preloaded.
        val waterfall = ExternalInterstitialAdapter.getInstance()!!
        assertTrue(idleUntil { waterfall.getLoadedRequests().isNotEmpty() })
        assertTrue(InMobiSdk.isSDKInitialized())
        assertEquals("1700000001", waterfall.getLoadedRequests().first().first.placementId)

        // Job 3: MAX asks its custom network, which answers from the external waterfall.
        System.setProperty(
            "applovin.mediation.networks",
            "max-it-1=PsMaxCustomAdapter,in.mellavo.admon.feature.customAdapter.mediationHelpers.max.PsMaxCustomAdapter,ps_1.0"
        )
        val sdk = AppLovinSdk.getInstance(activity)
        sdk.initialize(AppLovinSdkInitializationConfiguration.builder("sdk-key", activity).build(), null)
        idleUntil { sdk.isInitialized }

        val events = mutableListOf<String>()
        var loaded: MaxAd? = null
        val ad = MaxInterstitialAd("max-it-1", activity)
        ad.setListener(object : MaxAdListener {
            override fun onAdLoaded(maxAd: MaxAd) { loaded = maxAd; events.add("loaded") }
            override fun onAdDisplayed(maxAd: MaxAd) { events.add("displayed") }
            override fun onAdHidden(maxAd: MaxAd) { events.add("hidden") }
            override fun onAdClicked(maxAd: MaxAd) { events.add("clicked") }
            override fun onAdLoadFailed(adUnitId: String, error: MaxError) { events.add("loadFailed") }
            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) { events.add("displayFailed") }
        })
        ad.loadAd()
        assertTrue(idleUntil { loaded != null })
        assertEquals("PsMaxCustomAdapter", loaded!!.networkName)

        ad.showAd()
        assertTrue(idleUntil { "hidden" in events })
        assertEquals(listOf("loaded", "displayed", "hidden"), events.filter { it != "clicked" })
        assertTrue(settings.exceptions.joinToString { it.toString() }, settings.exceptions.isEmpty())
    }
}
