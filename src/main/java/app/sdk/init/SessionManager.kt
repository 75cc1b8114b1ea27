package app.sdk.init

import java.util.UUID

/** The session's token, made on first use and the same for the rest of the session. */
internal class SessionManager {
    private var token: String? = null

    @Synchronized
    fun retrieveOrCreateToken(): String = token ?: UUID.randomUUID().toString().also { token = it }
}
