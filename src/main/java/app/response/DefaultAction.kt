/*
 * A no-op action for places where a step needs nothing done.
 */
package app.response

object DefaultAction : () -> Unit {
    override fun invoke() {}
}
