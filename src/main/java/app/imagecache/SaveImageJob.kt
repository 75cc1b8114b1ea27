/*
 * Downloads an image and saves it through the ImageSaver, reporting the outcome as a toast and as
 * an ImageResult whose failure codes tell causes apart: 0 invalid URL, 1 undecodable picture, 2
 * failed request, 3 missing permission or a thrown exception.
 */
package app.imagecache

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import app.network.NetworkResponse
import app.network.RequestOptions
import app.network.sendRequest
import app.resources.R
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ImageSaver.saveImage(context: Context, url: String): ImageResult<String> {
    // Below Android Q, saving needs write permission to external storage; Q and later go through
    // MediaStore and skip this check.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED
    ) {
        showToast(context, context.getString(R.string.hyprmx_unable_to_save_image))
        // The return inside also exits saveImage itself, with code 3.
        ResultFailure(
            "Failed to download. No external storage permission",
            code = 3
        ).also { imageResult ->
            return imageResult
        }
    }

    // A URL passes if it is either a valid URL or a file URL.
    if (!URLUtil.isValidUrl(url) && !URLUtil.isFileUrl(url)) {
        HyprMXLog.e("Picture URI is invalid")
        showToast(context, context.getString(R.string.hyprmx_unable_to_save_image))

        return ResultFailure("Picture URI is invalid", code = 0)
    }

    try {
        val response = withContext(Dispatchers.IO) {
            sendRequest(url, RequestOptions(), "GET", networkController, null, bitmapCallback())
        }

        return when (response) {
            is NetworkResponse.Success -> {
                val bitmap = response.value
                // Either dimension above zero counts as a decoded picture.
                if (bitmap.width > 0 || bitmap.height > 0) {
                    val fileName = uniqueFileName(url)
                    saveBitmap(bitmap, fileName)

                    val toastText = context.getString(R.string.hyprmx_saved_image, fileName)
                    showToast(context, toastText)
                    // A success carries an empty string, not the saved file name.
                    ImageSuccess("")
                } else {
                    ResultFailure(
                        "Picture failed to decode",
                        code = 1
                    )
                }
            }
            is NetworkResponse.Failure -> ResultFailure(
                "Picture failed to download",
                code = 2
            )
        }
    } catch (e: Exception) {
        HyprMXLog.e("Error making request to image url: " + e.message)
        return ResultFailure(
            "Picture failed to download",
            code = 3
        )
    }
}
