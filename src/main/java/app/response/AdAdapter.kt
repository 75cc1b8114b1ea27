package app.response

import app.service.IgniteServiceCallbackStub
import ignite.connection.ConnectionCallbacks

/**
 * Base of the handlers of an authorisation reply: the service sends a failure through onError
 * and the new session through onSuccess.
 */
abstract class AdAdapter : IgniteServiceCallbackStub() {
    internal abstract fun setSessionListener(sessionCallback: ConnectionCallbacks)

    abstract fun handleErrorResponse(jsonData: String?)

    abstract fun handleSessionResponse(jsonData: String?)

    override fun onError(json: String?) = handleErrorResponse(json)

    override fun onSuccess(json: String?) = handleSessionResponse(json)

    override fun onScheduled(json: String?) {}

    override fun onProgress(json: String?) {}

    override fun onStart(json: String?) {}
}
