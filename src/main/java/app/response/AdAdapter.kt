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

    override fun onReady(id: String?) = handleErrorResponse(id)

    override fun onComplete(requestId: String?) = handleSessionResponse(requestId)

    override fun onCancel(requestId: String?) {}

    override fun onError(requestId: String?) {}

    override fun onProgress(requestId: String?) {}
}
