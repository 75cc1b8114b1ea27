package ads.decision

import admon.mediation.AdmonTestApp
import app.admon.identity.AdmonStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admontest.multi"])
class MultiMediationProbeTest {
    @Test
    fun probe() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val app = AdmonTestApp
        app.multiMediation = true
        app.variants["admon_multi_mediation_v2"] = 1
        app.runtimes["admon_multimed_var1"] = "AM_MX:"
        app.previousSession = {
            RuntimeEnvironment.getApplication().getSharedPreferences("admon", 0).edit().putString("multi_mediation_flag", "1").commit()
            AdmonStore.saveToFile("AD_UNIT_JSON_STORE.json", """{"it":[{"d":{"ver":0,"v":{"AMIT0":{"d":"ca-app-pub-1/it0","fl":["ca-app-pub-1/it1:0.05"]},"MXIT0":{"d":"mx-it0","fl":[]}}}}],"rv":[{"d":{"ver":0,"v":{"AMRV0":{"d":"ca-app-pub-1/rv0","fl":[]}}}}],"bn":[{"d":{"ver":0,"v":{"AMBN0":{"d":"ca-app-pub-1/bn0","fl":[]}}}}]}""")
        }
        app.start()
        println("PROBE belvavo=" + app.mediation.mediation.isBelvaVoEnabled)
        println("PROBE IT avail=" + app.waitFor(8000) { app.mediation.mediation.isInterstitialAvailable(false) })
        println("PROBE show=" + app.mediation.mediation.showInterstitial())
        app.waitFor(4000) { app.has("onInterstitialAdHidden") }
        println("PROBE RV avail=" + app.waitFor(8000) { app.mediation.mediation.isRewardedVideoAvailable(false) })
        synchronized(app.events) { app.events.forEach { println("PROBE EV $it") } }
    }
}
