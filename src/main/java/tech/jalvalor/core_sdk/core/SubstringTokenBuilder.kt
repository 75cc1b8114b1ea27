package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

object SubstringTokenBuilder {

    @Keep
    internal fun token(): String {
        val raw = "avfjhgdmasplxkrzbiqnbpes"
        val chars = raw.toCharArray()
        // The raw string has 24 chars, so midpoint is 14. The loop starts at index 1, skipping the
        // first char and taking 13.
        val midpoint = chars.size / 2 + 2
        val extracted = buildString {
            for (i in 1 until midpoint) {
                append(chars[i])
            }
        }
        return extracted + "rzboqwtchmsadhvg8yn"
    }
}
