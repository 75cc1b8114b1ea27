/*
 * Validates install requests and sends each valid one to the service through a command queue. The
 * install methods parse JSON into an Application with ApplicationJsonConverter and run
 * validateAndReport, which reports the first failed check to the callback and logger. Only after
 * that do they convert the Application back to JSON for queueCommands. queueCommands wraps two
 * sends and a re-authentication in one nested queue and starts it. buildInstallationError fills
 * the error's application data from the parsed request or, failing that, from metadata keys.
 */
package app.install

import android.content.Context
import android.os.Bundle
import android.util.Log
import api.command.CommandQueue
import api.command.DataSendCommand
import api.command.DataSendParams
import api.command.QueueCommand
import api.command.ReAuthenticateRequest
import api.command.TargetCallbackParams
import app.install2.ApplicationJsonConverter
import app.install2.IgniteServiceBase
import app.install2.ErrorCallback
import app.service.IgniteServiceApi
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import config.AttributionIds
import config.ResourceIds
import ignite.connection.IgniteClient
import logger.LoggerEndpoint

open class InstallController(
    service: IgniteServiceApi? = null,
    logger: LoggerEndpoint? = null,
    val igniteService: IgniteClient? = null,
) : IgniteServiceBase(service, logger) {
    val requestHelper = ApplicationJsonConverter

    /**
     * Parsing happens before validation, so a null parse result is reported as invalid input
     * rather than failing here.
     */
    fun installApplication(
        applicationRequestDataString: String,
        metadata: Bundle,
        params: InstallParams,
        isServiceConnected: Boolean,
        isCallerValid: Boolean,
    ) {
        val applicationRequestData =
            requestHelper.parseApplication(
                applicationRequestDataString,
                metadata,
                params.context,
            )

        if (validateAndReport(
                isServiceConnected,
                isCallerValid,
                applicationRequestData,
                metadata,
                applicationRequestDataString,
                params.callback,
            )
        ) {
            // Reached only when validateAndReport returned true, which requires non-null data, so
            // the !! cannot fail here.
            val json = requestHelper.applicationToJson(applicationRequestData!!)
            queueCommands(
                json,
                params.callback,
                metadata,
                params.action,
                InstallErrorRelay(json, params.callback, metadata),
            )
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins: null data gives code 24, an invalid
     * caller 23, a disconnected service 25. Example: null data together with a disconnected
     * service reports only code 24. Returns false after reporting, and true when every check
     * passes.
     */
    fun validateAndReport(
        isServiceConnected: Boolean,
        isCallerValid: Boolean,
        applicationRequestData: Application?,
        metadata: Bundle,
        appIdentifier: String,
        callback: IResponseCallback?,
    ): Boolean {
        val (
            errorMessage: String?,
            installationError: InstallationError?,
        ) =
            when {
                applicationRequestData == null -> {
                    val msg = "Input Data is not valid: $appIdentifier"
                    msg to buildInstallationError(
                        24,
                        msg,
                        metadata,
                        applicationRequestData,
                        InstallationError.ErrorData(appIdentifier),
                    )
                }

                !isCallerValid -> {
                    val msg = "Metadata is not valid"
                    msg to
                        buildInstallationError(
                            23,
                            msg,
                            metadata,
                            applicationRequestData,
                            null,
                        )
                }

                !isServiceConnected -> {
                    val msg = "Ignite Service is not connected"
                    msg to
                        buildInstallationError(
                            25,
                            msg,
                            metadata,
                            applicationRequestData,
                            null,
                        )
                }

                else -> {
                    null to null
                }
            }

        // Both values are set together, and only in the failing branches, so this runs exactly
        // when a check failed; with no callback, the error is still logged.
        if (errorMessage != null && installationError != null) {
            Log.e("[Ignite Services SDK]", errorMessage)
            callback?.onError(installationError)
            logger?.log("install(): $errorMessage")
            return false
        }
        return true
    }

    /**
     * The error's Application is built only if at least one of its three values is found. For
     * example, null request data and metadata holding only initialFileUri give Application(null,
     * uri, null).
     */
    open fun buildInstallationError(
        errorCode: Int,
        message: String,
        metadata: Bundle,
        applicationRequestData: Application?,
        errorData: InstallationError.ErrorData?,
    ): InstallationError {
        val applicationId = applicationRequestData?.applicationId
        val initialFileUri = if (metadata.containsKey("initialFileUri")) metadata.getString("initialFileUri") else null
        // The parsed package name takes precedence over the metadata key.
        val packageName =
            applicationRequestData?.packageName ?: if (metadata.containsKey("application_to_install_package_name")) metadata.getString("application_to_install_package_name") else null
        return InstallationError(
            errorCode,
            message,
            application =
                if (applicationId != null || initialFileUri != null || packageName != null) {
                    Application(applicationId, initialFileUri, packageName)
                } else {
                    null
                },
            partnerMetadata = if (metadata.containsKey("partnerMetadata")) metadata.getString("partnerMetadata") else null,
            errorData = errorData,
        )
    }

    /**
     * Starts from the bundle withSdkVersion returns for metadata and adds the two resource flags
     * only when a context with resources is given; otherwise the result carries only what
     * withSdkVersion put there.
     */
    open fun addResourceFlags(context: Context?, metadata: Bundle): Bundle =
        IgniteServiceBase.withSdkVersion(metadata).apply {
            context?.resources?.let {
                putBoolean("attributionRequired", it.getBoolean(AttributionIds.attributionRequired))
                putInt("sdkFlowTypeKey", it.getInteger(ResourceIds.sdkFlowType))
            }
        }

    /**
     * Three commands go into one nested queue in this order: a send that handles expiration, a
     * re-authentication that reports failure through reAuthErrorAdapter, and a second send without
     * expiration handling.
     */
    fun queueCommands(
        applicationRequestData: String,
        callback: IResponseCallback?,
        metadata: Bundle,
        action: Bundle,
        reAuthErrorAdapter: ErrorCallback,
    ) {
        val commandQueue = CommandQueue()

        val nestedQueue =
            QueueCommand(connection, logger).apply {
                queue.commands.addAll(
                    listOf(
                        DataSendCommand(
                            connection,
                            logger,
                            igniteService,
                            DataSendParams(
                                applicationRequestData,
                                callback,
                                metadata,
                                action,
                                shouldHandleExpiration = true,
                            ),
                        ),
                        ReAuthenticateRequest(
                            igniteService,
                            TargetCallbackParams(reAuthErrorAdapter),
                        ),
                        DataSendCommand(
                            connection,
                            logger,
                            igniteService,
                            DataSendParams(
                                applicationRequestData,
                                callback,
                                metadata,
                                action,
                                shouldHandleExpiration = false,
                            ),
                        ),
                    ),
                )
            }
        // The outer queue holds only the nested queue, and nothing is started until start() is
        // called.
        commandQueue.commands.add(nestedQueue)
        commandQueue.start()
    }

    /**
     * Every input is parsed and validated before any command is queued, because the eager map
     * finishes first. Failures are reported and dropped as null, and each remaining request gets
     * its own queue.
     */
    open fun installApplications(
        data: List<String>,
        metadata: Bundle,
        params: InstallParams,
        isServiceConnected: Boolean,
        isCallerValid: Boolean,
    ) {
        data
            .map { json ->
                val bundle = metadata.deepCopy()
                val appData =
                    requestHelper.parseApplication(
                        json,
                        bundle,
                        params.context,
                    )
                if (!validateAndReport(
                        isServiceConnected,
                        isCallerValid,
                        appData,
                        bundle,
                        json,
                        params.callback,
                    )
                ) {
                    return@map null
                }
                requestHelper.applicationToJson(appData!!) to bundle
            }.filterNotNull()
            .forEach { (appToJson, bundle) ->
                queueCommands(
                    applicationRequestData = appToJson,
                    callback = params.callback,
                    metadata = bundle,
                    action = params.action,
                    reAuthErrorAdapter = InstallErrorRelay(appToJson, params.callback, metadata),
                )
            }
    }
}
