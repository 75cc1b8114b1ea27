/*
 * Holds optional toggle colors for the background and thumb in active, inactive and disabled
 * states, each defaulting to null.
 */
package consent.usercentrics

import androidx.annotation.ColorInt

data class ToggleStyleSettings(
    @ColorInt val activeBackgroundColor: Int? = null,
    @ColorInt val inactiveBackgroundColor: Int? = null,
    @ColorInt val disabledBackgroundColor: Int? = null,
    @ColorInt val activeThumbColor: Int? = null,
    @ColorInt val inactiveThumbColor: Int? = null,
    @ColorInt val disabledThumbColor: Int? = null,
)
