package consent.usercentrics

/**
 * The legal framework the settings ask consent under.
 */
enum class ConsentVariant { GDPR, TCF, CCPA }

/**
 * The screen to open first: none while the stored consent still holds.
 */
enum class InitialView { NONE, FIRST_LAYER }
