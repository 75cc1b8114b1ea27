/*
 * Tells the command queue to move on by passing it the PERFORM_NEXT status.
 */
package app.response

import api.command.CommandQueue
import api.command.CommandStatus

internal class NextStepAction(private val listener: CommandQueue) : () -> Unit {
    override fun invoke() {
        listener.handleStatus(CommandStatus.PERFORM_NEXT)
    }
}
