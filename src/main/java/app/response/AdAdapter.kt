package app.response

import app.service.IgniteServiceCallbackStub
import ignite.connection.ConnectionCallbacks

/**
 * Base of the handlers of an authorisation reply: the service sends a failure through onReady
 * and the new session through onComplete.
 */
abstract class AdAdapter : IgniteServiceCallbackStub() {
    internal abstract fun setSessionListener(sessionCallback: ConnectionCallbacks)

    abstract fun handleErrorResponse(jsonData: String?)

    abstract fun handleSessionResponse(jsonData: String?)

    override fun onReady(json: String?) = handleErrorResponse(json)

    override fun onComplete(json: String?) = handleSessionResponse(json)

    override fun onCancel(json: String?) {}

    override fun onError(json: String?) {}

    override fun onProgress(json: String?) {}
}
