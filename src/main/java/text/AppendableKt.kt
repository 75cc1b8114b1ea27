/*
 * Small Appendable helpers: append several values with chaining, append one element through a
 * transform or by its type, and append a subrange while keeping the receiver's type.
 */
package text

internal fun <T : Appendable> T.append(vararg value: CharSequence): T {
    for (item in value) {
        append(item)
    }
    return this
}

internal fun <T> Appendable.appendElement(element: T, transform: ((T) -> CharSequence)?) {
    when {
        transform != null -> append(transform(element))
        // A null element matches here because the check is against CharSequence?, so append writes
        // "null".
        element is CharSequence? -> append(element)
        element is Char -> append(element)
        else -> append(element.toString())
    }
}

internal fun <T : Appendable> T.appendRange(value: CharSequence, startIndex: Int, endIndex: Int): T {
    @Suppress("UNCHECKED_CAST")
    return append(value, startIndex, endIndex) as T
}
