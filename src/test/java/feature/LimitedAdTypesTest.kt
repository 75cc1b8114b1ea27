package feature

import admon.mediation.AdmonMediation
import android.telephony.TelephonyManager
import `in`.mellavo.crossword.go.AdSwitches
import `in`.mellavo.crossword.go.DartSide
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import `in`.mellavo.crossword.go.DartSide.gameFile
import `in`.mellavo.crossword.go.DartSide.waitFor

/**
 * The limited ad types feature from the ad SDK's start, switched on (this game's settings leave it
 * off) with the user in variant 1: its runtime is the country entry, then the default entry, and
 * the first entry whose country list holds the device's country is loaded.
 * The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["networkstest.limitedadtypes"])
class LimitedAdTypesTest {
    @Test
    fun theEntryForTheDevicesCountryIsLoaded() {
        // Columns: dau days, crash day steps, banner refresh, phase 1 strength, revert and memory
        // windows, memory logic, tracking, and (country entries) the countries.
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r", listOf(
            "admon_limited_ad_types_init_var1,7:2_3:30:1:2_3:2_3:1:1",
            "admon_limited_ad_types_init_var2,7:2_3:30:1:2_3:2_3:1:1",
            "admon_limited_ad_types_init_country_var1,7:2_3:45:2:2_3:2_3:1:1:us_in",
            "admon_limited_ad_types_init_country_var2,7:2_3:45:2:2_3:2_3:1:1:us_in").joinToString(";")).toString())
        gameFile("39-prod-PSUserExperiment.json",
            """{"arr":[{"expName":"admon_limited_ad_types_init","chosenVariant":"1"}]}""")
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)).setSimCountryIso("in")
        AdSwitches.turnOn(AdSwitches.LIMITED_AD_TYPES)

        DartSide.startAds()

        val feature = AdmonMediation.getInstance().featureController.limitedAdTypesInit
        assertTrue(waitFor { feature.isFeatureEnabled })
        assertEquals(45, feature.getBannerRefreshRate())
    }
}
