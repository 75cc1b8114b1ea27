package uid

/**
 * The UID2 integration could not start (no activity held, or no operator config).
 */
class UidInitException(message: String, cause: Throwable? = null) : Exception(message, cause)
