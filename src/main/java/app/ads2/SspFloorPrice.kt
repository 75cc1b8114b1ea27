/*
 * Pairs an SSP with a floor price as a value whose equality and hash use both fields.
 */
package app.ads2

import tech.jalvalor.core_sdk.ssp.SSP

class SspFloorPrice(
    val ssp: SSP,
    val floorPrice: Double
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SspFloorPrice) return false
        // compareTo makes NaN equal NaN and 0.0 differ from -0.0, matching Double.hashCode.
        return this.ssp == other.ssp && this.floorPrice.compareTo(other.floorPrice) == 0
    }

    override fun hashCode(): Int {
        var result = ssp.hashCode()
        result = 31 * result + floorPrice.hashCode()
        return result
    }

    override fun toString(): String = "SspFloorPrice(ssp=$ssp, fp=$floorPrice)"
}
