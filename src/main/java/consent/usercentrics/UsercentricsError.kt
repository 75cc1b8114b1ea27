package consent.usercentrics

class UsercentricsError(message: String, cause: Throwable? = null) : Exception(message, cause)
