/*
 * Base for service wrappers that share an optional connection and logger. The companion stamps the
 * SDK version string into a metadata bundle. validateMetadata rejects a request before it is sent,
 * reporting the first failure to the log, the callback and the logger.
 */
package app.install2

import logger.LoggerEndpoint
import android.os.Bundle
import android.util.Log
import app.service.IgniteServiceApi
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.error.Error

/**
 * @suppress
 * */
abstract class IgniteServiceBase(
    val connection: IgniteServiceApi?,
    val logger: LoggerEndpoint?
) {

    /**
     * @suppress
     * */
    companion object {
        private const val TAG = "[Ignite Services SDK]"
        const val SDK_VERSION_EXTRA = "com.welsavel.ignite.service.extras.SDK_VERSION_NAME"
        @JvmStatic
        fun withSdkVersion(metadata: Bundle): Bundle {
            // also returns the same bundle, so the caller's bundle is changed in place; if it is
            // stamped before validation, the added key counts toward the five-entry limit.
            return metadata.also{
                it.putString(SDK_VERSION_EXTRA, "4.1.3")
            }
        }
    }

    /**
     * @suppress
     * */
    fun validateMetadata(
        isConnected: Boolean,
        metadata: Bundle,
        callback: IResponseCallback? = null,
        taskId: String? = null,
        loggerDebugMessage: String
    ): Boolean {
        var errorDebugMessage: String? = null
        var error: Error? = null
        when {
            // The size check runs first, so a six-entry bundle on a disconnected service reports
            // error 23, not 25; exactly five entries pass.
            metadata.size() > 5 -> {
                errorDebugMessage = "Metadata is not valid"
                error = Error(23, errorDebugMessage, taskId, metadata.getString("partnerMetadata"))
            }

            !isConnected -> {
                errorDebugMessage = "Ignite Service is not connected"
                error = Error(25, errorDebugMessage, taskId, metadata.getString("partnerMetadata"))
            }

            else -> {}
        }
        return if (errorDebugMessage != null && error != null) {
            Log.e(TAG, errorDebugMessage)
            callback?.onError(error)
            logger?.log("$loggerDebugMessage $errorDebugMessage")
            false
        } else {
            true
        }
    }
}
