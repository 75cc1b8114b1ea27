package app.install

import android.os.Bundle

internal class InstallLambda(
    private val installer: InstallController,
    private val request: InstallParams,
    private val forceInstall: Boolean,
    private val silent: Boolean,
) : () -> Unit {
    override fun invoke() {
        installer.getLogger()?.log("install(${request.data}, ${request.callback})")
        // The installers receive the flagged bundle, not the raw metadata.
        val bundle: Bundle = installer.addResourceFlags(request.context, request.metadata)
        val installersList: List<String> = request.data
        // More than one entry takes the batch path. Otherwise first() is used, which throws on an
        // empty list.
        if (installersList.size > 1) {
            installer.installApplications(
                applications = installersList,
                metaData = bundle,
                params = request,
                forceInstall = forceInstall,
                silent = silent,
            )
        } else {
            installer.installApplication(
                application = installersList.first(),
                metaData = bundle,
                params = request,
                forceInstall = forceInstall,
                silent = silent,
            )
        }
    }
}
