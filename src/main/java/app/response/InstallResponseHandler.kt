package app.response

import api.command.CommandQueue
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgressData
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import json.MainThread
import json.fromJson
import logger.LoggerEndpoint
import org.json.JSONException

/**
 * Handles the callbacks of an install request: scheduled, started, progress reports, then the
 * installed application or an error. The payloads are Data envelopes, except the task infos.
 */
class InstallResponseHandler(
    private val logger: LoggerEndpoint?,
    commandCompleteListener: CommandQueue,
    val responseCallback: IResponseCallback?,
    canHandleErrors: Boolean
) : ResponseHandler(canHandleErrors) {

    /**
     * Passed to completeWithResponse by onSuccess, and told the outcome by the error actions.
     */
    val completeListener = commandCompleteListener

    override fun onScheduled(json: String?) {
        logger?.info("Installation scheduled $json")
        parseAndDeliverTaskInfo(json, responseCallback)
    }

    override fun onStart(json: String?) {
        logger?.info("Installation started for $json")
        parseTaskInfo(json, responseCallback)
    }

    /**
     * A progress report: the envelope gives the task, its payload the progress and the app.
     */
    override fun onProgress(json: String?) {
        json ?: return
        val data = Data.fromJson(json)
        val progressData = fromJson(data.jsonData, InstallationProgressData::class)
            ?: throw JSONException("Unable to parse json")
        MainThread.runOnMainThread(ProgressNotifyAction(this, data, progressData))
    }

    /**
     * A failed install. Error 14 (expired session) on the first send goes on to re-authentication
     * and a second send; anything else is reported for each application of the request.
     */
    override fun onError(json: String?) {
        logger?.error("Installation failed with error: $json")
        json ?: return
        val response = Data.fromJson(json)
        val error = fromJson(response.jsonData, AIDLInstallationError::class)
            ?: throw JSONException("Unable to parse json")
        error.taskId = response.taskId
        runErrorAction(error, ReportInstallErrorAction(error, this), ProceedNextAction(this))
    }

    override fun onSuccess(json: String?) {
        logger?.info("Installation successful for $json")
        json ?: return
        val response = Data.fromJson(json)
        val application = fromJson(response.jsonData, Application::class)
            ?: throw JSONException("Unable to parse json")
        completeWithResponse(
            InstallationResponse(response.taskId!!, application, response.partnerMetadata),
            responseCallback, completeListener)
    }
}
