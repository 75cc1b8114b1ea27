/*
 * Holds one bid whose fields all have defaults, so valid is false unless set; AdCandidate is
 * another name for it.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

typealias AdCandidate = Bid

@Keep
data class Bid(
    val price: Double = 0.0,
    val expiry: Long = 0L,
    val network: String = "",
    val data: Any = "",
    val adUnitId: String = "",
    val valid: Boolean = false
) {
    /**
     * Prints every field under short keys.
     */
    override fun toString(): String =
        "v1(p=$price, e=$expiry, n=$network, o=$data, a=$adUnitId, c=$valid)"
}
