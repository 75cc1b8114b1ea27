package app.response

import app.service.IgniteServiceCallbackStub
import logger.LoggerEndpoint

object HandlerFactory {

    fun createHandler(feature: TimeProvider,logger: LoggerEndpoint?): IgniteServiceCallbackStub{
        // There is no else branch, so every TimeProvider subtype needs a case here or this will not
        // compile.
        return when(feature){
            is ConnectionAuthCommand -> {
                // The two authorisation handlers take no logger and no notifyFlag.
                JsonResponseHandler(null, null).apply { setSessionListener(feature.connectionAuthCallback) }
            }
            is SendCallbackCommand -> {
                JsonResponseHandler(feature.commandCompleteListener,feature.callback)
            }
            is SendPayloadCommand -> {
                AppListResponseHandler(logger,feature.commandCompleteListener,feature.responseCallback,feature.notifyFlag)
            }
            is SendStatusCommand -> {
                GetTaskInfoCallback(logger,feature.commandCompleteListener,feature.responseCallback,feature.notifyFlag)
            }
            is SendQueryCommand -> {
                InventoryResponseHandler(logger,feature.commandCompleteListener,feature.responseCallback,feature.notifyFlag)
            }
            is SendRequestCommand -> {
                AppDetailsCallback(logger,feature.commandCompleteListener,feature.responseCallback,feature.notifyFlag)
            }
            is SendDataCommand -> {
                InstallResponseHandler(logger,feature.commandCompleteListener,feature.responseCallback,feature.notifyFlag)
            }
            is CompleteNotifyCommand -> {
                // The cancel handler is the only one built without a responseCallback.
                CancelErrorHandler(logger,feature.commandCompleteListener,feature.notifyFlag)
            }
            is SendMessageCommand -> {
                FeatureUpdateHandler(logger,feature.commandCompleteListener,feature.responseCallback,feature.notifyFlag)
            }
            is SendEventCommand -> {
                GetPropertiesCallback(logger,feature.commandCompleteListener,feature.responseCallback,feature.notifyFlag)
            }
        }
    }
}
