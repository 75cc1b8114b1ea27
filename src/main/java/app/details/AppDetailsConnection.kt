/*
 * Validates an app-details request before it is sent through the Ignite service, reporting any
 * failure to the callback, to Android Log and to the optional logger. It also exposes the JSON
 * converter that ApplicationDetailsTask uses to parse the application and turn it back into JSON.
 */
package app.details

import android.os.Bundle
import android.util.Log
import app.forceclose.host.RemoteServiceClient
import app.install2.ApplicationJsonConverter
import app.install2.IgniteServiceBase
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import ignite.connection.IgniteClient
import logger.LoggerEndpoint

/**
 * version gates features: the default of 1 rejects APP_METADATA requests.
 */
class AppDetailsConnection(remote: RemoteServiceClient? = null, logger: LoggerEndpoint?=null, val service: IgniteClient? = null, val version: Int = 1)
    : IgniteServiceBase(remote, logger)
{
    val requestDataHelper:ApplicationJsonConverter = ApplicationJsonConverter
    /**
     * Runs three checks in order and stops at the first failure with false. A null application
     * gives error 24 carrying the raw JSON. Next comes the inherited metadata check, and last the
     * version check.
     */
    fun validateDetails(app: Application?, json: String, metadata: Bundle, isConnected: Boolean, callback: IResponseCallback?) : Boolean {
        if (app == null) {
            val errMessage = "Input Data is not valid: $json"
            val err = Error(24, errMessage, null, metadata.getString("partnerMetadata"))
            Log.e("[Ignite Services SDK]", errMessage)
            callback?.onError(err)
            logger?.error("getApplicationDetails() $errMessage")
            return false
        }
        if(!validateMetadata(isConnected, metadata, callback, loggerDebugMessage = "getApplicationDetails():")) return false
        // A missing APP_DETAILS_TYPE counts as APP_SUMMARY. Only an explicit APP_METADATA with a
        // version below 2 fails, with error code -1.
        if (metadata.getString("APP_DETAILS_TYPE", "APP_SUMMARY") == "APP_METADATA" && version < 2) {
            val errMessage = "App Metadata feature is unavailable with this version of Ignite"
            val err = Error(-1, errMessage, null, metadata.getString("partnerMetadata"))
            Log.e("[Ignite Services SDK]", errMessage)
            callback?.onError(err)
            logger?.error("getApplicationDetails() $errMessage")
            return false
        }
        return true
    }
}
