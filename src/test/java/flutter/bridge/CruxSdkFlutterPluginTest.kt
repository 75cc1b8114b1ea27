package flutter.bridge

import android.app.Activity
import android.app.Dialog
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.JSONMethodCodec
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StringCodec
import io.flutter.plugins.GeneratedPluginRegistrant
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The consent plugin as the Flutter engine loads it: Dart's calls on "crux_sdk_flutter_bridge" and
 * what the native side sends back on it.
 */
@RunWith(RobolectricTestRunner::class)
class CruxSdkFlutterPluginTest {
    private val channel = "crux_sdk_flutter_bridge"
    private val toDart = mutableListOf<MethodCall>()
    private lateinit var engine: FlutterEngine
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        engine = FlutterEngine(RuntimeEnvironment.getApplication())
        engine.dartExecutor.setDartEnd { name, message, reply ->
            if (name == channel) toDart.add(JSONMethodCodec.INSTANCE.decodeMethodCall(message))
            reply?.reply(null)
        }
        GeneratedPluginRegistrant.registerWith(engine)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        engine.plugins.attachToActivity(activity)
    }

    /** Dart's call; the reply envelope as JSON text, or null for notImplemented. */
    private fun call(method: String, arguments: Any? = null): String? {
        var answer: String? = null
        engine.dartExecutor.handleMessageFromDart(channel, JSONMethodCodec.INSTANCE.encodeMethodCall(MethodCall(method, arguments))) {
            answer = it?.let { buffer -> StringCodec.INSTANCE.decodeMessage(buffer) }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return answer
    }

    private fun lastToDart(method: String): JSONObject {
        val sent = toDart.last { it.method == method }
        return JSONObject(sent.arguments as String)
    }

    private fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    private fun dialogView(text: String): View {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        return views(dialog.window!!.decorView).first { it is TextView && it.text.toString() == text }
    }

    private fun click(text: String) {
        dialogView(text).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun answersVersionsAndLeavesUnknownCallsUnimplemented() {
        assertEquals("[\"Android 15\"]", call("getPlatformVersion"))
        assertEquals(JSONArray().put(co.mellavo.crux_sdk_android.utils.Version().nativeSdkVersion).toString(), call("getNativeSdkVersion"))
        assertNull(call("noSuchMethod"))
    }

    @Test
    fun unknownSettingsIdIsReportedToDart() {
        call("ComplianceBridge.initialise", mapOf("sI" to "no-such-settings", "rI" to ""))
        val answer = lastToDart("initialise")
        assertFalse(answer.getBoolean("ready"))
        assertEquals("Please use a valid settingsId or ruleSetId.", answer.getString("error"))
        call("ComplianceBridge.getTCStringInCallback")
        assertFalse(lastToDart("getTCStringInCallback").getBoolean("ready"))
    }

    @Test
    fun acceptAllOnTheFirstLayerStoresConsentAndTcString() {
        call("ComplianceBridge.initialise", mapOf("sI" to "game-consent", "rI" to ""))
        assertTrue(lastToDart("initialise").getBoolean("shouldCollectConsent"))
        call("ComplianceBridge.initialiseCMP")
        assertEquals("TCF", lastToDart("initialiseCMP").getString("variant"))

        call("ComplianceBridge.showCMPIfNeeded")
        click("Accept all")
        val answer = lastToDart("showCMPIfNeeded")
        assertEquals("ACCEPT_ALL", answer.getString("userInteraction"))
        val consents = answer.getJSONArray("consents")
        assertTrue((0 until consents.length()).all { consents.getJSONObject(it).getBoolean("status") })

        val tcString = answer.getString("tcString")
        assertEquals(tcString, PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_TCString", null))
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("IABTCF_gdprApplies", 0))
        call("ComplianceBridge.getTCStringInCallback")
        assertEquals(tcString, toDart.last { it.method == "getTCStringInCallback" }.arguments)

        // Decided: no screen the second time, the stored consent comes back.
        val shown = ShadowDialog.getLatestDialog()
        call("ComplianceBridge.showCMPIfNeeded")
        assertFalse(lastToDart("showCMPIfNeeded").getBoolean("shouldCollectConsent"))
        assertTrue(shown === ShadowDialog.getLatestDialog())
    }

    @Test
    fun secondLayerSwitchesSaveAGranularChoice() {
        call("ComplianceBridge.initialise", mapOf("sI" to "game-consent", "rI" to ""))
        call("ComplianceBridge.showCMPSecondLayer")

        val essential = dialogView("Game storage") as Switch
        assertTrue(essential.isChecked)
        assertFalse(essential.isEnabled)
        val adNetwork = dialogView("Ad network A") as Switch
        assertFalse(adNetwork.isChecked)
        adNetwork.performClick()
        click("Save choices")

        val answer = lastToDart("showCMPSecondLayer")
        assertEquals("GRANULAR", answer.getString("userInteraction"))
        val status = answer.getJSONArray("consents").let { list ->
            (0 until list.length()).associate { list.getJSONObject(it).getString("templateId") to list.getJSONObject(it).getBoolean("status") }
        }
        assertEquals(mapOf("game-storage" to true, "ad-network-a" to true, "ad-network-b" to false), status)
    }

    @Test
    fun languagePopupChangesTheConsentLanguage() {
        call("ComplianceBridge.initialise", mapOf("sI" to "game-consent", "rI" to ""))
        call("ComplianceBridge.showCMPFirstLayer")
        click("English")

        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        val items = views(popup.contentView).filterIsInstance<TextView>()
        assertEquals(listOf("en", "de", "fr"), items.map { it.tag })
        items.first { it.tag == "de" }.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(popup.isShowing)

        click("More options")
        click("Save choices")
        val answer = lastToDart("showCMPFirstLayer")
        assertEquals("GRANULAR", answer.getString("userInteraction"))
        // consentLanguage is bits 108-119 of the core segment: "DE" is letters 3 and 4.
        val core = java.util.Base64.getUrlDecoder().decode(answer.getString("tcString").substringBefore('.'))
        val bits = core.joinToString("") { String.format("%8s", Integer.toBinaryString(it.toInt() and 0xff)).replace(' ', '0') }
        assertEquals("000011000100", bits.substring(108, 120))
    }
}
