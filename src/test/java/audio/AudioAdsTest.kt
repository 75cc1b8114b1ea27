package audio

import admon.mediation.AdmonMediation
import `in`.mellavo.crossword.go.AdSwitches
import `in`.mellavo.crossword.go.DartSide
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import `in`.mellavo.crossword.go.DartSide.gameFile
import `in`.mellavo.crossword.go.DartSide.waitFor

/**
 * Job 18, from the app's start: with the audio switch on (this game leaves it off) in a build of
 * game 31 (the word game 39 has no Oblatec app key), the user's audio variant and its runtime,
 * the ad SDK that Dart starts starts the audio ads, Oblatec starts and fills, and on an audio
 * screen the SDK's routine plays the ad; Dart hears each step through its tracking (AdmonBridge
 * leaves the audio listeners empty). The SDK is process-wide: this class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["networkstest.audio"])
class AudioAdsTest {
    @Test
    fun audioAdPlaysAndTheGameHearsIt() {
        // What Dart saved: the audio runtime (payers and non-payers, no cooldowns, 3 a puzzle,
        // countdown 3 s, UI 1, sound not needed) and the user's variant.
        gameFile("39-prod-PSRuntime.json", JSONObject().put("r", "audio_surfacing_var1,1_1:0_0_0:0_0_0:0:3:0:3:1:2:1:0_1:1:0").toString())
        gameFile("39-prod-PSUserExperiment.json", """{"arr":[{"expName":"admon_audio_surfacing","chosenVariant":"1"}]}""")
        AdSwitches.turnOn(AdSwitches.AUDIO, otherGame = 31)

        val dart = DartSide.startAds()
        val audio = AdmonMediation.getInstance().audioMediation
        assertTrue(audio.isInitialized && audio.audioController.audioAdsEligibility)
        assertTrue(dart.texts.toString(), waitFor { heard(dart, "init_callback", "success") })
        assertTrue(waitFor { audio.audioController.isAdAvailable2() })

        // The player opens a puzzle: the SDK's routine (a check every 10 s) plays the ad there.
        dart.call("adsManager", "action", "onScreenChange", "d", """{"action":"onScreenChange","currScreen":"puzzle","isPopup":false}""")
        assertTrue(dart.texts.toString(), waitFor { heard(dart, "view", "") })
        assertTrue(dart.texts.toString(), waitFor { heard(dart, "close", "success") })
        // The impression's revenue goes to the game's tracking too.
        assertTrue(dart.texts.toString(), tracking(dart).any { it.startsWith("audio_ilrd:") && "oblatec" in it })
    }

    private fun tracking(dart: DartSide) = dart.messages("psUtil", "tracking").map { it.optString("data") }

    /** Oblatec's step [step] with result [result], as the audio ads track it. */
    private fun heard(dart: DartSide, step: String, result: String) = tracking(dart).any {
        val fields = it.split(":")
        fields.size > 5 && fields[0] == "ad_tracking_audio" && fields[2] == step && fields[4] == result && fields[5] == "oblatec"
    }
}
