package tech.jalvalor.cracklertbsdk.bidmanager.data.info

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * The regulation signals sent with every bid request: COPPA, GDPR applies, the GPP string and the
 * US privacy string.
 */
@Keep
@Serializable
data class Regulation(
    val coppa: Int,
    val gdpr: Int,
    val gpp: String,
    val usPrivacy: String
)
