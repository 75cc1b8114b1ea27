package collections.entries

// Entry set whose membership test is delegated to [containsEntry].
internal abstract class AbstractEntrySet<E : Map.Entry<Any?, Any?>> : AbstractMutableSet<E>() {
    /**
     * Final, so subclasses define membership only through containsEntry.
     */
    final override operator fun contains(element: E): Boolean = containsEntry(element)

    abstract fun containsEntry(element: Map.Entry<Any?, Any?>): Boolean
}
