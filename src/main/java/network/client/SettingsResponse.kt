package network.client

/**
 * An HTTP answer: its body, status code and headers (names in lower case).
 */
data class SettingsResponse(val body: String, val statusCode: Int, val headers: Map<String, String> = emptyMap())
