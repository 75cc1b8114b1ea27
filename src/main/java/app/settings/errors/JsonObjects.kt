package app.settings.errors

/**
 * An error of the consent settings.
 */
open class JsonObjects(message: String, cause: Throwable? = null) : Exception(message, cause)
