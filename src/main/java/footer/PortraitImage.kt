/*
 * Holds one footer icon's image URL, size and link; the parser defaults height and width to 15,
 * and the presenter loads the icon only when both are positive.
 */
package footer

import java.io.Serializable

class PortraitImage(
    val portraitUrl: String,
    val height: Int,
    val width: Int,
    val link: String
) : Serializable
