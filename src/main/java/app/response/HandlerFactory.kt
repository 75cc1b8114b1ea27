package app.response

import app.service.IgniteServiceCallbackStub
import logger.LoggerEndpoint

object HandlerFactory {

    fun createHandler(request: TimeProvider,logger: LoggerEndpoint?): IgniteServiceCallbackStub{
        // There is no else branch, so every TimeProvider subtype needs a case here or this will not
        // compile.
        return when(request){
            is ConnectionAuthCommand -> {
                // The two authorisation handlers take no logger and no notifyFlag.
                JsonResponseHandler(null, null).apply { setSessionListener(request.connectionAuthCallback) }
            }
            is SendCallbackCommand -> {
                JsonResponseHandler(request.commandCompleteListener,request.callback)
            }
            is SendPayloadCommand -> {
                AppListResponseHandler(logger,request.commandCompleteListener,request.responseCallback,request.notifyFlag)
            }
            is SendStatusCommand -> {
                GetTaskInfoCallback(logger,request.commandCompleteListener,request.responseCallback,request.notifyFlag)
            }
            is SendQueryCommand -> {
                InventoryResponseHandler(logger,request.commandCompleteListener,request.responseCallback,request.notifyFlag)
            }
            is SendRequestCommand -> {
                AppDetailsCallback(logger,request.commandCompleteListener,request.responseCallback,request.notifyFlag)
            }
            is SendDataCommand -> {
                InstallResponseHandler(logger,request.commandCompleteListener,request.responseCallback,request.notifyFlag)
            }
            is CompleteNotifyCommand -> {
                // The cancel handler is the only one built without a responseCallback.
                CancelErrorHandler(logger,request.commandCompleteListener,request.notifyFlag)
            }
            is SendMessageCommand -> {
                FeatureUpdateHandler(logger,request.commandCompleteListener,request.responseCallback,request.notifyFlag)
            }
            is SendEventCommand -> {
                GetPropertiesCallback(logger,request.commandCompleteListener,request.responseCallback,request.notifyFlag)
            }
        }
    }
}
