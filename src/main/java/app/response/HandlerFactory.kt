package app.response

import app.service.IgniteServiceCallbackStub
import logging.Logger

object HandlerFactory {

    fun createHandler(feature: Network,logger: Logger?): IgniteServiceCallbackStub{
        // There is no else branch, so every Network subtype needs a case here or this will not
        // compile.
        return when(feature){
            is TvNetwork -> {
                // The TvNetwork and AppNetwork handlers take no logger and no notifyFlag.
                JsonResponseParser(feature.errorCallback)
            }
            is AppNetwork -> {
                JsonResponseHandler(feature.commandQueue,feature.errorCallback)
            }
            is MblNetwork -> {
                AppListResponseHandler(logger,feature.commandQueue,feature.responseCallback,feature.notifyFlag)
            }
            is AdNetwork -> {
                GetTaskInfoCallback(logger,feature.commandQueue,feature.responseCallback,feature.notifyFlag)
            }
            is VideoNetwork -> {
                InventoryResponseHandler(logger,feature.commandQueue,feature.responseCallback,feature.notifyFlag)
            }
            is VideoNetwork2 -> {
                AppDetailsCallback(logger,feature.commandQueue,feature.responseCallback,feature.notifyFlag)
            }
            is VideoNetwork3 -> {
                InstallResponseHandler(logger,feature.commandQueue,feature.responseCallback,feature.notifyFlag)
            }
            is MediaNetwork -> {
                // The MediaNetwork handler is the only one built without a responseCallback.
                CancelErrorHandler(logger,feature.commandQueue,feature.notifyFlag)
            }
            is MediaNetwork2 -> {
                InstallResponseHandler2(logger,feature.commandQueue,feature.responseCallback,feature.notifyFlag)
            }
            is DataNetwork -> {
                GetPropertiesCallback(logger,feature.commandQueue,feature.responseCallback,feature.notifyFlag)
            }
        }
    }
}
