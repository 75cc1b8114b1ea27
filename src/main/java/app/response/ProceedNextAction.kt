/*
 * Tells the install handler's completion listener to go on to the next command.
 */
package app.response

import api.command.CommandStatus

internal class ProceedNextAction(private val owner: InstallResponseHandler) : () -> Unit {
  override fun invoke() {
    owner.completeListener.handleStatus(CommandStatus.PERFORM_NEXT)
  }
}
