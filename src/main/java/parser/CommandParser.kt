package parser

import java.net.URLDecoder

/**
 * Reads an MRAID command URL, "mraid://name?key=value&...", into a map: "command" holds the name
 * and each parameter its decoded value.
 */
object CommandParser {
    fun parseCommand(url: String): Map<String, String>? {
        if (!url.startsWith("mraid://")) return null
        val rest = url.substring("mraid://".length)
        val q = rest.indexOf('?')
        val name = (if (q >= 0) rest.substring(0, q) else rest).trimEnd('/')
        if (name.isEmpty()) return null
        val command = linkedMapOf("command" to name)
        if (q >= 0) {
            for (pair in rest.substring(q + 1).split('&')) {
                if (pair.isEmpty()) continue
                val eq = pair.indexOf('=')
                val key = URLDecoder.decode(if (eq >= 0) pair.substring(0, eq) else pair, "UTF-8")
                val value = if (eq >= 0) URLDecoder.decode(pair.substring(eq + 1), "UTF-8") else ""
                command[key] = value
            }
        }
        return command
    }
}
