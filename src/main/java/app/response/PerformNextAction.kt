/*
 * Callback that, when invoked, sends PERFORM_NEXT to its parent handler's command queue.
 */
package app.response

import api.command.CommandStatus

class PerformNextAction(val parent: CancelErrorHandler) : Function0<Unit> {
    override fun invoke() {
        parent.commandCompleteListener.handleStatus(CommandStatus.PERFORM_NEXT)
    }
}
