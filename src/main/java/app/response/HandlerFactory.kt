/*
 * Picks the response handler for a request by its concrete command type and builds it from that
 * command's listener, response callback and expiration flag. Each call builds a new handler.
 * Session authorisation commands get a parser whose session listener is set after it is built.
 * Every other command passes its fields straight to the handler's constructor.
 */
package app.response

import app.service.IgniteServiceCallbackStub
import logger.LoggerEndpoint

object HandlerFactory {

    /**
     * The logger is passed unchanged, and may be null, to each handler that takes one; the two
     * authorisation handlers drop it.
     */
    fun createHandler(request: TimeProvider,logger: LoggerEndpoint?): IgniteServiceCallbackStub{
        // There is no else branch, so every TimeProvider subtype needs a case here or this will not
        // compile.
        return when(request){
            is ConnectionAuthCommand -> {
                // The two authorisation handlers take no logger and no shouldHandleExpiration.
                JsonResponseHandler(null, null).apply { setSessionListener(request.connectionAuthCallback) }
            }
            is SendCallbackCommand -> {
                // Unlike the case above, this handler gets the listener and callback through its
                // constructor, and no session listener is set on it.
                JsonResponseHandler(request.commandCompleteListener,request.callback)
            }
            is SendPayloadCommand -> {
                // This and the following data handlers all take the same four arguments in the
                // same order; only the handler class differs.
                AppListResponseHandler(logger,request.commandCompleteListener,request.responseCallback,request.shouldHandleExpiration)
            }
            is SendStatusCommand -> {
                GetTaskInfoCallback(logger,request.commandCompleteListener,request.responseCallback,request.shouldHandleExpiration)
            }
            is SendQueryCommand -> {
                InventoryResponseHandler(logger,request.commandCompleteListener,request.responseCallback,request.shouldHandleExpiration)
            }
            is SendRequestCommand -> {
                AppDetailsCallback(logger,request.commandCompleteListener,request.responseCallback,request.shouldHandleExpiration)
            }
            is SendDataCommand -> {
                InstallResponseHandler(logger,request.commandCompleteListener,request.responseCallback,request.shouldHandleExpiration)
            }
            is CompleteNotifyCommand -> {
                // The cancel handler is the only one built without a responseCallback.
                CancelErrorHandler(logger,request.commandCompleteListener,request.shouldHandleExpiration)
            }
            is SendMessageCommand -> {
                FeatureUpdateHandler(logger,request.commandCompleteListener,request.responseCallback,request.shouldHandleExpiration)
            }
            is SendEventCommand -> {
                GetPropertiesCallback(logger,request.commandCompleteListener,request.responseCallback,request.shouldHandleExpiration)
            }
        }
    }
}
