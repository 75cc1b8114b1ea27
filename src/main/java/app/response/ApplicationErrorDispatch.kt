/*
 * Sends an installation error to the install handler's response callback. It sends one error per
 * listed application, or one error for the whole install when there is no list. Nothing is sent
 * while that callback is null.
 */
package app.response

import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError

internal class ApplicationErrorDispatch(
    private val installError: AIDLInstallationError,
    private val owner: InstallResponseHandler
) : () -> Unit {

  override fun invoke() {
    // A non-null but empty list sends no error at all, because the elvis fallback runs only when
    // applicationsList is null.
    installError.applicationsList?.let { applications ->
      applications.forEach { application ->
        with(installError) {
          owner.responseCallback?.onError(InstallationError(code = code,
              message = message,
              taskId = taskId, partnerMetadata = partnerMetadata, application = application))
        }
      }
    } ?: owner.responseCallback?.onError(installError.toInstallationError())
  }
}
