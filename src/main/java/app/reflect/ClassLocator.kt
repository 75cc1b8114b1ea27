package app.reflect

/**
 * Tells whether a class can be found by its fully qualified name.
 */
interface ClassLocator {
    fun locate(className: String): Boolean
}
