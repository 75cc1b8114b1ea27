/*
 * Describes a banner slot by its width, height and list of BannerFormat values, serialized under
 * these property names.
 */
package tech.jalvalor.cracklertbsdk.bidmanager.data.info

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import tech.jalvalor.cracklertbsdk.bidmanager.data.formats.BannerFormat

@Keep
@Serializable
data class Banner(
    val width: Int,
    val height: Int,
    val format: List<BannerFormat>
)
