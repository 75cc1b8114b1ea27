/*
 * Defines a closed set of ad formats, each passing a readable label to the base class. Formats
 * with no parameters are singleton objects. The rest are data classes, so their equality, hashing
 * and copy come from their properties.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

@Keep
sealed class AdType(val label: String) {

    @Keep
    data class Unified(val p: String = "") : AdType("Unified") {
        /**
         * Prints only p in a short form instead of the generated text, and leaves out the label.
         */
        override fun toString(): String = "U(p=$p)"
    }

    @Keep
    data class LU(val p: String = "") : AdType("Large Unified")

    @Keep
    object RU : AdType("Rectangle Unified")

    @Keep
    object LeU : AdType("Leaderboard Unified")

    @Keep
    data class AU(
        val w: Int, val p: String = ""
    ) : AdType("Adaptive Unified")

    @Keep
    data class AB(
        val w: Int, val p: String = ""
    ) : AdType("Adaptive Banner")

    @Keep
    data class LB(val p: String = "") : AdType("Large Banner")

    @Keep
    object RB : AdType("Rectangle Banner")

    @Keep
    object LeB : AdType("Leaderboard Banner")

    @Keep
    data class Banner2(val p: String = "") : AdType("Banner") {
        /**
         * Uses the same short form as Unified, showing p alone.
         */
        override fun toString(): String = "B(p=$p)"
    }

    @Keep
    object Interstitial2 : AdType("Interstitial")

    @Keep
    object RI : AdType("Rewarded Interstitial")

    @Keep
    object AO : AdType("App Open")

    @Keep
    object Rewarded2 : AdType("Rewarded")

    @Keep
    object NativeAd2 : AdType("Native")

    /**
     * Unlike most variants this has no p and no defaults, so both w and h must be given.
     */
    @Keep
    data class CU(val w: Int, val h: Int) : AdType("Custom Unified")

    @Keep
    data class CB(val w: Int, val h: Int) : AdType("Custom Banner")
}
