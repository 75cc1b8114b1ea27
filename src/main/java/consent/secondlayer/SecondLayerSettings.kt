package consent.secondlayer

import consent.usercentrics.ActiveSettings
import ui.config.UiConfig

data class SecondLayerSettings(val uiConfig: UiConfig, val activeSettings: ActiveSettings)
