package app.cmp

import analytics.SdkEventTracker
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import app.consent.config.ConsentUiConfig
import co.mellavo.crux_sdk_android.utils.UtilLogger
import com.usercentrics.sdk.UsercentricsOptions
import consent.secondlayer.SecondLayerSettings
import consent.usercentrics.ActiveSettings
import consent.usercentrics.ConsentVariant
import consent.usercentrics.UsercentricsCMPData
import consent.usercentrics.UsercentricsConsentUserResponse
import consent.usercentrics.UsercentricsError
import consent.usercentrics.UsercentricsEvent
import consent.usercentrics.UsercentricsFacade
import consent.usercentrics.UsercentricsSdk
import consent3.CmpDialog
import consent3.CmpNavigationListener
import flutter.bridge.CruxSdkFlutterPlugin
import java.util.Locale
import languages.Language
import org.json.JSONArray
import org.json.JSONObject
import theme.UiColorPalette
import theme.UiFonts
import theme.UiTheme
import ui.config.AriaLabels
import ui.config.GeneralLabels
import ui.config.LanguageConfig
import ui.config.ServiceConfig
import ui.config.ServiceLabels
import ui.config.UiConfig
import ui.config.UiCustomization
import ui.labels.LabelsSource

/**
 * The CMP controller behind "ComplianceBridge.*": it starts the consent SDK, shows its screens and
 * answers Dart on the plugin's channel under the name of the call.
 */
class Config : CmpNavigationListener {
    private val log = UtilLogger()
    private var dialog: CmpDialog? = null
    private var pendingMethod = "showCMPFirstLayer"

    /** Loads the settings of the settings id (or, without one, the rule set id). */
    fun initialise(sI: String, rI: String) {
        val context = CruxSdkFlutterPlugin.getContext() ?: return
        UsercentricsFacade.initialize(context, UsercentricsOptions(settingsId = sI, ruleSetId = rI))
        UsercentricsFacade.isReady({ reply("initialise", status(it)) }, { reply("initialise", failure(it)) })
    }

    fun initialiseCMP() {
        UsercentricsFacade.isReady({ reply("initialiseCMP", status(it)) }, { reply("initialiseCMP", failure(it)) })
    }

    fun showCMPIfNeeded() {
        UsercentricsFacade.isReady({
            if (UsercentricsFacade.instance.shouldCollectConsent()) {
                showFirstLayer("showCMPIfNeeded", it)
            } else {
                reply("showCMPIfNeeded", status(it))
            }
        }, { reply("showCMPIfNeeded", failure(it)) })
    }

    fun showCMPFirstLayer() {
        UsercentricsFacade.isReady({ showFirstLayer("showCMPFirstLayer", it) }, { reply("showCMPFirstLayer", failure(it)) })
    }

    fun showCMPSecondLayer() {
        UsercentricsFacade.isReady({
            val dialog = dialogOrReply("showCMPSecondLayer") ?: return@isReady
            pendingMethod = "showCMPSecondLayer"
            dialog.showSecondLayer(SecondLayerSettings(uiConfig(it), activeSettings(it)))
        }, { reply("showCMPSecondLayer", failure(it)) })
    }

    fun getTCStringInCallback() {
        UsercentricsFacade.isReady({
            reply("getTCStringInCallback", UsercentricsFacade.instance.getTCString())
        }, { reply("getTCStringInCallback", failure(it)) })
    }

    override fun navigateToSecondLayer(config: consent3.Config) {
        dialog?.showSecondLayer(config.secondLayerSettings)
    }

    override fun navigateToUrl(url: String?) {
        val activity = CruxSdkFlutterPlugin.getActivity() ?: return
        if (url.isNullOrBlank()) return
        SdkEventTracker(UsercentricsFacade.instance).track(UsercentricsEvent.MORE_INFORMATION_LINK)
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun finishCMP(consent: UsercentricsConsentUserResponse?) {
        val answer = JSONObject()
        if (consent != null) {
            answer.put("userInteraction", consent.userInteraction.name)
            answer.put("controllerId", consent.controllerId)
            answer.put("consents", consentsJson(consent.consents.map { it.templateId to it.status }))
        }
        answer.put("tcString", UsercentricsFacade.instance.getTCString())
        reply(pendingMethod, answer.toString())
    }

    private fun showFirstLayer(method: String, data: UsercentricsCMPData) {
        val dialog = dialogOrReply(method) ?: return
        pendingMethod = method
        val sdk = UsercentricsFacade.instance
        SdkEventTracker(sdk).track(UsercentricsEvent.CMP_SHOWN)
        val config = uiConfig(data)
        dialog.showFirstLayer(config, activeSettings(data), config.customization.accentColor, config.customization.backgroundColor)
    }

    private fun dialogOrReply(method: String): CmpDialog? {
        val activity = CruxSdkFlutterPlugin.getActivity()
        if (activity == null) {
            reply(method, JSONObject().put("error", "no activity").toString())
            return null
        }
        val theme = UiTheme(UiColorPalette(Color.WHITE, Color.LTGRAY, Color.DKGRAY), UiFonts(Typeface.DEFAULT))
        return CmpDialog(activity, UsercentricsFacade.instance, this, theme).also { dialog = it }
    }

    private fun uiConfig(data: UsercentricsCMPData): UiConfig {
        val sdk: UsercentricsSdk = UsercentricsFacade.instance
        val labels = data.settings.labels
        val source = object : LabelsSource {
            override val general = GeneralLabels(labels.btnAcceptAll, labels.btnDeny)
            override val service = ServiceLabels(labels.secondLayerTitle)
            override val ariaLabels = AriaLabels()
        }
        val consents = sdk.getConsents().associate { it.templateId to it.status }
        return ConsentUiConfig(
            settings = data.settings,
            customization = UiCustomization(accentColor = Color.BLUE, backgroundColor = Color.WHITE),
            labels = source,
            controllerId = sdk.controllerId,
            categories = data.categories,
            services = data.services.map { ServiceConfig(it, consents[it.templateId] ?: false) },
            ccpaEnabled = data.activeVariant == ConsentVariant.CCPA,
            legalBasisLocalization = data.legalBasis,
        ).map()
    }

    private fun activeSettings(data: UsercentricsCMPData): ActiveSettings {
        val languages = data.settings.languagesAvailable.ifEmpty { listOf(data.settings.language) }
            .map { Language(it, Locale(it).getDisplayLanguage(Locale(it))) }
        val current = UsercentricsFacade.instance.language
        return ActiveSettings(data, LanguageConfig(languages, languages.firstOrNull { it.isoCode == current } ?: languages.first()))
    }

    private fun status(data: UsercentricsCMPData): String {
        val sdk = UsercentricsFacade.instance
        return JSONObject()
            .put("ready", true)
            .put("variant", data.activeVariant.name)
            .put("shouldCollectConsent", sdk.shouldCollectConsent())
            .put("controllerId", sdk.controllerId)
            .put("consents", consentsJson(sdk.getConsents().map { it.templateId to it.status }))
            .toString()
    }

    private fun failure(error: UsercentricsError): String =
        JSONObject().put("ready", false).put("error", error.message).toString()

    private fun consentsJson(consents: List<Pair<String, Boolean>>) = JSONArray().apply {
        consents.forEach { (templateId, status) -> put(JSONObject().put("templateId", templateId).put("status", status)) }
    }

    private fun reply(method: String, arguments: String) {
        log.debug("reply to $method: $arguments")
        CruxSdkFlutterPlugin.sendDataToFlutterViaMethodChannel(method, arguments)
    }
}
