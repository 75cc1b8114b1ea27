package color

import com.usercentrics.sdk.ui.color.UsercentricsShadedColor
import kotlin.math.floor

object ColorShader {
    @JvmField
    val WHITE: Color2 = Color2(255, 255, 255)

    /**
     * The blend factor m reduces to weight itself, so 1.0 returns the color unchanged and 0.0
     * returns white. For example, red 100 at weight 0.8 gives 100*0.8 + 255*0.2 = 131.
     */
    fun mixWithWhite(color: Color2, weight: Double): String {
        val m = (weight * 2.0 - 1.0 + 1.0) / 2.0
        val complement = 1.0 - m
        val redComponent = color.red * m + WHITE.red * complement
        val blueComponent = color.blue * m + WHITE.blue * complement
        val greenComponent = color.green * m + WHITE.green * complement
        // Each channel is floored, not rounded, before it is packed back into hex.
        return Color2(
            floor(redComponent).toInt(),
            floor(greenComponent).toInt(),
            floor(blueComponent).toInt()
        ).toHex()
    }

    /**
     * Generates a primary color plus 3 shades based on the given color:
     * - Primary: the original base color
     * - Shade 1: shaded 20% of primary color with white
     * - Shade 2: shaded 84% of primary color with white
     * - Shade 3: shaded 98% of primary color with white
     **/
    fun generateShadedColor(baseHexColor: String): UsercentricsShadedColor {
        val baseColor = Color2.fromHex(baseHexColor)
        // The primary entry is re-encoded through Color2 rather than echoing the input string.
        val primaryColor = baseColor.toHex()
        val shadeColor1 = mixWithWhite(
            baseColor,
            weight = 0.8
        )
        val shadeColor2 = mixWithWhite(
            baseColor,
            weight = 0.16
        )
        val shadeColor3 = mixWithWhite(
            baseColor,
            weight = 0.02
        )
        return UsercentricsShadedColor(primaryColor, shadeColor1, shadeColor2, shadeColor3)
    }

    /**
     * Lightens a color by a given percentage.
     * @param baseHexColor Base color in hex format.
     * @param percentage Percentage to lighten (e.g., 0.10 for 10%).
     **/
    fun lightenColor(baseHexColor: String, percentage: Double): String {
        val baseColor = Color2.fromHex(baseHexColor)
        // Each channel gains 255*percentage and is capped at 255. For example, 0.10 adds 25.5, so
        // 200 becomes 225 after truncation.
        val red = (baseColor.red.toDouble() + (255.0 * percentage)).coerceAtMost(255.0)
        val green = (baseColor.green.toDouble() + (255.0 * percentage)).coerceAtMost(255.0)
        val blue = (baseColor.blue.toDouble() + (255.0 * percentage)).coerceAtMost(255.0)
        val lightenedColor = Color2(red.toInt(), green.toInt(), blue.toInt())
        return lightenedColor.toHex()
    }
}
