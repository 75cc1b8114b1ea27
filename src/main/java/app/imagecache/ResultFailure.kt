/*
 * Failure result with a message, code and cause; constructing one logs it.
 */
package app.imagecache

import com.hyprmx.android.sdk.utility.HyprMXLog

class ResultFailure(
    val message: String,
    val code: Int = 0,
    val cause: Throwable? = null,
) : ImageResult<Nothing>() {
    init {
        HyprMXLog.d("Failure( code = $code, message = $message )")
    }
}
