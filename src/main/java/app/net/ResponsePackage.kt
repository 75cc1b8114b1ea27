/*
 * Pairs a UID2 identity, which may be null, with its status and a message.
 */
package app.net

import com.uid2.data.UID2Identity as Identity
import com.uid2.data.IdentityStatus as ResponseStatus

data class ResponsePackage(val identity: Identity?, val status: ResponseStatus, val message: String)
