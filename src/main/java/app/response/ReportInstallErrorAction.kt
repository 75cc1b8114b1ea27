/*
 * Reports an install failure by marking the command as ERROR on the listener. It then passes
 * per-application error delivery to MainThread.runOnMainThread.
 */
package app.response

import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
import api.command.CommandStatus
import json.MainThread

internal class ReportInstallErrorAction(
		private val installError: AIDLInstallationError,
		private val owner: InstallResponseHandler
) : () -> Unit {

	override fun invoke() {
		// The status is set first, on the calling thread, before any error reaches the callback.
		owner.completeListener.handleStatus(CommandStatus.ERROR)
		MainThread.runOnMainThread(ApplicationErrorDispatch(installError, owner))
	}

}
