package tech.jalvalor.cracklertbsdk.bidmanager.data.formats

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * One accepted banner size.
 */
@Keep
@Serializable
data class BannerFormat(
    val width: Int,
    val height: Int
)
