/*
 * Tells the feature update handler's completion listener to move on to the next command.
 */
package app.response

import api.command.CommandStatus

internal class LegacyProceedNextAction(private val owner: FeatureUpdateHandler) : () -> Unit {
  override fun invoke() {
    owner.completeListener.handleStatus(CommandStatus.PERFORM_NEXT)
  }
}
