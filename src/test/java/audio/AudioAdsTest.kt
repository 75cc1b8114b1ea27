package audio

import admon.mediation.AdmonMediation
import kotlinx.coroutines.runBlocking
import listeners.AudioMediationListener
import networks.NetworksTestSettings
import networks.NetworksTestSettings.Companion.idleUntil
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Collections

/**
 * Job 18: with the audio switch on (the game leaves it off), the audio ads start with the ad SDK,
 * Oblatec is started and fills, and a show plays the ad and tells the game.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["networkstest.audio"])
class AudioAdsTest {
    @Test
    fun audioAdPlaysAndTheGameHearsIt() {
        val settings = NetworksTestSettings(
            runtimes = mapOf(
                // payers and non-payers, no cooldowns, 3 a puzzle, countdown 3 s, UI 1, sound not needed
                "audio_surfacing_var1" to "1_1:0_0_0:0_0_0:0:3:0:3:1:2:1:0_1:1:0",
            ),
            variants = mapOf("admon_audio_surfacing" to 1),
            features = setOf("audio"),
            // The word game (39) has no Oblatec app key; game 31 has one.
            game = 31,
        )
        NetworksTestSettings.install(settings)
        val events = Collections.synchronizedList(mutableListOf<String>())
        AdmonMediation.instance.audioMediationListeners = object : AudioMediationListener {
            override fun onAudioAdLoaded() { events.add("loaded") }
            override fun onAudioAdDisplayed() { events.add("displayed") }
            override fun onAudioAdClosed() { events.add("closed") }
            override fun isGameSpecificAudioTriggerFail(): Boolean = false
            override fun showAudioAdToasterOnStart(timeLeft: Int, categoryIndex: Int) { events.add("toasterStart") }
            override fun showAudioAdToasterOnEnd(categoryIndex: Int) { events.add("toasterEnd") }
            override fun updateAudioAdsGameSideRuntime(runtime: String) {}
        }
        AdmonMediation.instance.applicationData.initialize()
        val audio = AdmonMediation.instance.audioMediation
        runBlocking { audio.initialize(true) }
        assertTrue(audio.isInitialized)
        assertTrue(audio.audioController.audioAdsEligibility)

        assertTrue(idleUntil { audio.audioController.isAdAvailable2() })
        audio.audioController.showAd2()
        assertTrue(events.toString(), idleUntil { "displayed" in events })
        assertTrue(events.toString(), idleUntil { "closed" in events })
        assertTrue(settings.exceptions.joinToString { it.toString() }, settings.exceptions.isEmpty())
    }
}
