package app.ads2

import kotlinx.serialization.builtins.ListSerializer
import org.json.JSONArray
import kotlinx.serialization.builtins.nullable
import tech.jalvalor.core_sdk.core.AppDataRepository
import tech.jalvalor.core_sdk.core.ErrorLog
import tech.jalvalor.core_sdk.network.ApiClient

/**
 * Uploads the buffered [ErrorLogger.errorLogList] to the saveAdFailLog endpoint.
 */
class ErrorLogUploader {
    suspend fun run() {
        try {
            // This is the shared buffer itself, so clearing it below empties ErrorLogger's list.
            val logs = ErrorLogger.errorLogList
            val headers = mapOf(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "Connection" to "close",
                "requestId" to "sdk_request",
            )
            val jsonBody = AppDataRepository.json.encodeToString(
                ListSerializer(ErrorLog.serializer().nullable),
                logs,
            )

            val result = ApiClient.requestWithDefaults(
                "https://adsdk.example/logger/v1/saveAdFailLog",
                "POST",
                headers,
                data = JSONArray(jsonBody),
            )

            // Clear the buffer once the upload returned data
            if (result.data as String? != null) {
                // Only a non-null response clears the buffer. A null result or any exception keeps
                // the entries for a later upload.
                synchronized(logs) { logs.clear() }
            }
            // Otherwise the buffer is kept
        } catch (_: Throwable) {
            // Upload errors are ignored
        }
    }
}
