/*
 * Wraps a country string so Device can nest it as its own serialized object.
 */
package tech.jalvalor.cracklertbsdk.bidmanager.data.info

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class GeoCountry(
    val country: String
)
