package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

object CharCodeTokenBuilder {

    private fun charFromCode(code: Int): CharSequence {
        return code.toChar().toString()
    }

    @Keep
    internal fun token(): String {
        // Thirty-two codes produce a 32-character string. Each Int maps straight to one UTF-16
        // char.
        return listOf(
            120, 100, 104, 103, 102, 112, 115,
            109, 121, 114, 97, 106, 98, 111,
            113, 108, 116, 99, 119, 122, 118,
            110, 107, 97, 100, 104, 115, 118,
            102, 106, 49, 109
        ).joinToString("", transform = ::charFromCode)
    }
}
