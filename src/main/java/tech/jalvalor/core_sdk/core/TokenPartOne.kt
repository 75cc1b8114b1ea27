package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

object TokenPartOne {

    /**
     * For odd lengths the longer half moves to the front, e.g. "abcdefg" gives mid 3 and
     * "defgabc".
     */
    private fun swapHalves(text: String): String {
        val mid = text.length / 2
        return text.substring(mid) + text.substring(0, mid)
    }

    /**
     * Uppercasing then lowercasing cancels for ASCII letters, so the net effect is reverse plus
     * lowercase. Digits pass through unchanged.
     */
    private fun reverseUpperLower(text: String): String {
        return text.reversed().uppercase().lowercase()
    }

    @Keep
    internal fun token(): String {

        val part1 = reverseUpperLower(
            "wms1".uppercase()
                .reversed())

        val part2 = reverseUpperLower(
            "auqzbvd".uppercase()
                .let(::swapHalves)
        )

        val part3 = reverseUpperLower(
            "fho".reversed()
                .let(::swapHalves)
        )

        val part4 = reverseUpperLower(
            "hgjsyka".uppercase()
                .let(::swapHalves)
        )

        val part5 = reverseUpperLower(
            "vfj3dp".let(::swapHalves)
                .reversed()
        )

        val part6 = "cmglx".let(::swapHalves)
            .uppercase().let(::reverseUpperLower)

        return part1 + part2 + part3 + part4 + part5 + part6
    }
}
