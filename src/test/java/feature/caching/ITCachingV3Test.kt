package feature.caching

import `in`.mellavo.crossword.go.DartSide
import org.json.JSONObject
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
 * IT caching V3 (on in the game's settings) from the app's start: with its runtime, the game keeps
 * two of the interstitial ad units its MAX config names loaded at once.
 * The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admon2test.itcaching"])
class ITCachingV3Test {
    private val app = RuntimeEnvironment.getApplication()
    private var dartSide: DartSide? = null

    @Test
    fun twoInterstitialUnitsAreKeptLoaded() {
        // For the user's interstitial variant 0, from day 0, no memory minimum, two units, the
        // next unit after 1 s.
        val v3 = "0:0_0:-1:2:0_1:1:0:0.0_0.5@0.9_1.0:4.0_2.0@6.0_5.0:2_4:0_0:0_0:2_2:0.9_0.9:0.3_0.4:1:IT0_IT1:1:0.0:-1:1_1:1"
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r", "admon_it_caching_v3,##$v3##").toString())
        // The game's MAX config, as a previous start kept it, names three interstitial units.
        File(app.filesDir.parentFile, "Admon").mkdirs()
        File(app.filesDir.parentFile, "Admon/39-prod-config.json").writeText("""{"maxAds":[{"interstitial":[{"d":{"it":["it-1","it-2","it-3"]}}]}]}""")

        val dart = DartSide.startAds()
        dartSide = dart

        assertTrue(waitFor { loaded("it-1") })
        assertTrue(waitFor { loaded("it-2") })
    }

    private fun loaded(unit: String) = dartSide!!.messages("psUtil", "tracking").any {
        it.optString("data").startsWith("ad_tracking_max:interstitials:load:") && it.optString("data").contains(unit)
    }
}
