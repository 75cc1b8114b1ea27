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
            // This is the shared buffer itself, so removing entries below changes ErrorLogger's list.
            val logs = ErrorLogger.errorLogList
            val snapshot = synchronized(logs) { logs.toList() }
            val headers = mapOf(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "Connection" to "close",
                "requestId" to "sdk_request",
            )
            val jsonBody = AppDataRepository.json.encodeToString(
                ListSerializer(ErrorLog.serializer().nullable),
                snapshot,
            )

            val result = ApiClient.requestWithDefaults(
                "https://adsdk.example/logger/v1/saveAdFailLog",
                "POST",
                headers,
                data = JSONArray(jsonBody),
            )

            // Remove the uploaded entries from the buffer once the upload returned data
            if (result.data as String? != null) {
                // Only a non-null response removes the uploaded entries. A null result or any exception keeps
                // the entries for a later upload.
                synchronized(logs) { logs.subList(0, minOf(snapshot.size, logs.size)).clear() }
            }
            // Otherwise the buffer is kept
        } catch (_: Throwable) {
            // Upload errors are ignored
        }
    }
}
