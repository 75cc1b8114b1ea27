package tech.jalvalor.core_sdk.core

import android.util.Base64
import androidx.annotation.Keep

object Base64TokenDecoder {
    @Keep
    internal fun token(): String {
        val encoded = "eWh6eG1jd2pmdm9icXNkYW1samthZGdoZnZzZHBnaGs="
        // Base64.DEFAULT accepts the trailing padding. Invalid input throws
        // IllegalArgumentException.
        val decoded = Base64.decode(
            encoded, Base64.DEFAULT
        )
        return String(decoded, Charsets.UTF_8)
    }
}
