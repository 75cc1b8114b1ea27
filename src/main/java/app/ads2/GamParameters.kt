/*
 * Holds four nullable consent and content settings serialized under the short names a to d, each
 * defaulting to false or an empty string; toString prints those same short names.
 */
package app.ads2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("tech.jalvalor.core_sdk.core.GamParameters")
data class GamParameters(
    @SerialName("a") val consentGiven: Boolean? = false,
    @SerialName("b") val consentString: String? = "",
    @SerialName("c") val contentUrl: String? = "",
    @SerialName("d") val personalized: Boolean? = false
) {
    override fun toString(): String =
        "GamParameters(a=$consentGiven, b=$consentString, c=$contentUrl, d=$personalized)"
}
