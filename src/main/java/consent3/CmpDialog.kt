package consent3

import analytics.EventTracker
import analytics.SdkEventTracker
import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import com.usercentrics.sdk.ui.PredefinedUIResponse
import com.usercentrics.sdk.ui.components.UCTextView
import consent.secondlayer.SecondLayerSettings
import consent.usercentrics.ActiveSettings
import consent.usercentrics.UsercentricsEvent
import consent.usercentrics.UsercentricsSdk
import consent.usercentrics.toUserResponse
import theme.UiTheme
import ui.config.UiConfig
import ui.groups.SwitchGroup
import ui.language.LanguagePopup
import ui.switches.SwitchItem

/**
 * The consent screens in a dialog: the first layer (texts, language, accept, deny, more options)
 * and the second layer (a switch per service, save). A decision closes the dialog and goes to the
 * navigation listener.
 */
class CmpDialog(
    private val activity: Activity,
    private val sdk: UsercentricsSdk,
    private val navigation: CmpNavigationListener,
    private val theme: UiTheme,
) : CmpLayerCallback {
    private val dialog = Dialog(activity)
    private val tracker: EventTracker = SdkEventTracker(sdk)

    override fun showFirstLayer(uiConfig: UiConfig, activeSettings: ActiveSettings, accentColor: Int?, backgroundColor: Int?) {
        val labels = activeSettings.data.settings.labels
        val languages = activeSettings.language
        val layout = column(backgroundColor)
        layout.addView(text(labels.firstLayerTitle, 20f))
        layout.addView(text(labels.firstLayerDescription, 14f))
        if (languages.available.size > 1) {
            layout.addView(button(languages.selected.fullName, accentColor) { anchor ->
                LanguagePopup(activity, theme).setLanguageSelectedListener { isoCode ->
                    sdk.changeLanguage(isoCode)
                    val selected = languages.available.first { it.isoCode == isoCode }
                    showFirstLayer(uiConfig, activeSettings.copy(language = languages.copy(selected = selected)), accentColor, backgroundColor)
                }.show(anchor, languages.available, languages.selected.isoCode)
            })
        }
        layout.addView(button(uiConfig.labels.buttons.acceptAll, accentColor) {
            tracker.track(UsercentricsEvent.ACCEPT_ALL_FIRST_LAYER)
            finish(sdk.acceptAll())
        })
        layout.addView(button(uiConfig.labels.buttons.denyAll, accentColor) {
            tracker.track(UsercentricsEvent.DENY_ALL_FIRST_LAYER)
            finish(sdk.denyAll())
        })
        layout.addView(button(uiConfig.labels.buttons.moreOptions, accentColor) {
            navigation.navigateToSecondLayer(Config(SecondLayerSettings(uiConfig, activeSettings)))
        })
        show(layout)
    }

    override fun showSecondLayer(activeSettings: SecondLayerSettings) {
        val uiConfig = activeSettings.uiConfig
        val layout = column(uiConfig.customization.backgroundColor)
        layout.addView(text(activeSettings.activeSettings.data.settings.labels.secondLayerTitle, 20f))
        val decisions = mutableMapOf<String, Boolean>()
        uiConfig.consent.sections.forEach { section ->
            val group = SwitchGroup(section.title.orEmpty())
            layout.addView(text(section.title.orEmpty(), 16f))
            section.items.forEach { service ->
                val item = SwitchItem(service.switchSettings, group)
                decisions[service.id] = item.initialStatus
                layout.addView(Switch(activity).apply {
                    text = item.label
                    isChecked = item.initialStatus
                    isEnabled = item.isEnabled
                    setOnCheckedChangeListener { _, checked -> decisions[service.id] = checked }
                })
            }
        }
        layout.addView(button(uiConfig.labels.buttons.save, uiConfig.customization.accentColor) {
            tracker.track(UsercentricsEvent.SAVE_SECOND_LAYER)
            finish(sdk.saveDecisions(decisions))
        })
        show(layout)
    }

    // The screens show no logo, so no logo download runs.
    override fun cancelLogoDownload() {
    }

    private fun finish(response: PredefinedUIResponse) {
        dialog.dismiss()
        navigation.finishCMP(response.toUserResponse())
    }

    private fun show(content: View) {
        dialog.setContentView(ScrollView(activity).apply { addView(content) })
        dialog.setCancelable(false)
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    private fun column(backgroundColor: Int?) = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        (backgroundColor ?: theme.colorPalette.layerBackgroundColor)?.let { setBackgroundColor(it) }
    }

    private fun text(value: String, size: Float) = UCTextView(activity).apply {
        text = value
        textSize = size
        theme.colorPalette.text100?.let { setTextColor(it) }
    }

    private fun button(label: String, accentColor: Int?, onClick: (View) -> Unit) = Button(activity).apply {
        text = label
        accentColor?.let { setTextColor(it) }
        setOnClickListener(onClick)
    }
}
