/*
 * Success action that does nothing, for callers needing no reaction.
 */
package ignite.connection

internal object NoOpAction : () -> Unit {
    override fun invoke() { }
}
