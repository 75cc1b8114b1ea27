/*
 * Runs one install request on InstallController, choosing the batch or single-application path by
 * how many request strings it carries.
 */
package app.install

import android.os.Bundle

internal class InstallLambda(
    private val installer: InstallController,
    private val request: InstallParams,
    private val isServiceConnected: Boolean,
    private val isCallerValid: Boolean,
) : () -> Unit {
    override fun invoke() {
        installer.logger?.log("install(${request.data}, ${request.callback})")
        // Resource flags are added to the metadata once, before branching, so both paths receive
        // the same bundle.
        val bundle: Bundle = installer.addResourceFlags(request.context, request.metadata)
        val requests: List<String> = request.data
        // Exactly one entry takes the single path. An empty data list would make first() throw
        // NoSuchElementException.
        if (requests.size > 1) {
            installer.installApplications(
                data = requests,
                metadata = bundle,
                params = request,
                isServiceConnected = isServiceConnected,
                isCallerValid = isCallerValid,
            )
        } else {
            installer.installApplication(
                applicationRequestDataString = requests.first(),
                metadata = bundle,
                params = request,
                isServiceConnected = isServiceConnected,
                isCallerValid = isCallerValid,
            )
        }
    }
}
