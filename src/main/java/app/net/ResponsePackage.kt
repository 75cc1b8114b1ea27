package app.net

import app.net.models.Identity
import app.net.models.ResponseStatus

/**
 * Holds one response: identity may be absent, status and message never null.
 */
data class ResponsePackage(val identity: Identity?, val status: ResponseStatus, val message: String)
