/*
 * Holds an app's id as a serializable value with one string field.
 */
package tech.jalvalor.cracklertbsdk.bidmanager.data.info

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class App(
    val id: String
)
