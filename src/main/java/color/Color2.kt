package color

/**
 * An RGB colour, 0 to 255 a channel, read from and written as "#rrggbb".
 */
data class Color2(val red: Int, val green: Int, val blue: Int) {
    fun toHex(): String = String.format("#%02x%02x%02x", red, green, blue)

    companion object {
        fun fromHex(hex: String): Color2 {
            val value = hex.removePrefix("#")
            require(value.length == 6) { "not a #rrggbb colour: $hex" }
            return Color2(value.substring(0, 2).toInt(16), value.substring(2, 4).toInt(16), value.substring(4, 6).toInt(16))
        }
    }
}
