/*
 * Carries a banner request's placement, price and one BannerFormat per given size.
 */
package ads.formats

import tech.jalvalor.cracklertbsdk.bidmanager.data.formats.BannerFormat
import tech.jalvalor.cracklertbsdk.format.AdSize

class BannerRequest2(val placementId: String, val price: Double, sizes: ArrayList<AdSize>) {
    /**
     * An empty sizes list throws here, and only the first size sets width and height.
     */
    val width: Int = sizes[0].width
    val height: Int = sizes[0].height
    val formats: ArrayList<BannerFormat> =
        ArrayList(sizes.map { it -> BannerFormat(it.width, it.height) })
}
