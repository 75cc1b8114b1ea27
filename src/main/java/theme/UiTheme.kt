package theme

import android.graphics.Typeface

data class UiColorPalette(val layerBackgroundColor: Int?, val tabsBorderColor: Int, val text100: Int?)

data class UiFonts(val font: Typeface)

data class UiTheme(val colorPalette: UiColorPalette, val fonts: UiFonts)
