package consent.usercentrics

import ui.config.LanguageConfig

/**
 * The loaded consent data and the language the screens show.
 */
data class ActiveSettings(val data: UsercentricsCMPData, val language: LanguageConfig)
