package app.compat.base

/**
 * Suppressed exceptions where Throwable may lack them: reached through reflection, so a runtime
 * without the methods records nothing and reports none.
 */
open class SuppressionBase {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        runCatching {
            Throwable::class.java.getMethod("addSuppressed", Throwable::class.java).invoke(cause, exception)
        }
    }

    open fun getSuppressed(exception: Throwable): List<Throwable> {
        return runCatching {
            @Suppress("UNCHECKED_CAST")
            (Throwable::class.java.getMethod("getSuppressed").invoke(exception) as Array<Throwable>).asList()
        }.getOrDefault(emptyList())
    }
}
