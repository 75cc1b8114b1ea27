package app.multibanner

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
 * Multiple banner caching (on in the game's settings) from the app's start: with its runtime, the
 * game keeps two of the banner ad units its MAX config names loaded at once.
 * The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["admon2test.multibanner"])
class MultipleBannerTest {
    private val app = RuntimeEnvironment.getApplication()
    private var dartSide: DartSide? = null

    @Test
    fun twoBannerUnitsAreKeptLoaded() {
        // From day 0 for payers and others, two units, floor from one loaded banner on.
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r", "admon_multiple_banner,0_0:2:1:30:30:-1:1").toString())
        // The game's MAX config, as a previous start kept it, names three banner units.
        File(app.filesDir.parentFile, "Admon").mkdirs()
        File(app.filesDir.parentFile, "Admon/39-prod-config.json").writeText("""{"maxAds":[{"banner":[{"d":["bn-1","bn-2","bn-3"]}]}]}""")

        val dart = DartSide.startAds()
        dartSide = dart
        dart.call("adsManager", "action", "showBanner")

        // The first unit loads at once; the next is brought up 30 s after the first banner view.
        assertTrue(waitFor { loaded("bn-1") })
        assertTrue(waitFor { loaded("bn-2") })
    }

    private fun loaded(unit: String) = dartSide!!.messages("psUtil", "tracking").any {
        it.optString("data").startsWith("ad_tracking_max:banner:load:") && it.optString("data").contains(unit)
    }
}
