package resources

/**
 * Kotlin forms of [StackTraceUtils] and [ListUtils] for the callers that use them as extensions
 * or top-level functions.
 */
fun Throwable.stackTraceLines(limit: Int): Sequence<String> = StackTraceUtils.stackTraceLines(this, limit)

fun Throwable.stackTrace(limit: Int): Sequence<String> = StackTraceUtils.stackTraceLines(this, limit)

fun <T> synchronizedArrayList(): MutableList<T> = ListUtils.synchronizedArrayList()
