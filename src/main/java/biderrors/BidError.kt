package biderrors

/**
 * A failed bid call: the HTTP status (204 no fill, -1 network) and its message.
 */
data class BidError(val code: Int, val message: String)
