package app.response

import api.command.CommandStatus

internal class LegacyProceedNextAction(private val owner: InstallResponseHandler2) : () -> Unit {
  override fun invoke() {
    // Only signals PERFORM_NEXT and makes no client callback.
    owner.completeListener.complete(CommandStatus.PERFORM_NEXT)
  }
}
