/*
 * Downloads a bitmap with GET requests on the IO dispatcher, repeating the request until a 2xx
 * success yields a bitmap or the maxRetries budget is used up, and returns null if every attempt
 * fails.
 */
package app.imagecache

import android.graphics.Bitmap
import app.network.NetworkResponse
import app.network.RequestOptions
import app.network.sendRequest
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ImageCache.fetchBitmap(url: String): Bitmap? {
    HyprMXLog.d("---fetchBitmap($url)")
    var bitmap: Bitmap? = null
    var attempts = maxRetries

    var response = withContext(Dispatchers.IO) {
        sendRequest(url, RequestOptions(), "GET", networkController, null, bitmapCallback())
    }

    while (true) {
        when {
            // A failure or a non-2xx status only logs, so bitmap stays null and the loop may try
            // again.
            response is NetworkResponse.Success && response.statusCode() in 200..299 -> bitmap = response.value
            else -> "error fetching bitmap $url".also { HyprMXLog.e(it) }
        }

        attempts -= 1

        // With maxRetries 3, at most three requests go out; with 0 or less, one request is still
        // sent, since attempts is checked only after the first try.
        if (attempts <= 0 || bitmap != null) break

        response = withContext(Dispatchers.IO) {
            sendRequest(url, RequestOptions(), "GET", networkController, null, bitmapCallback())
        }
    }

    return bitmap
}
