/*
 * Puts a toast handler and a bitmap saver behind one object through delegation, so saving code can
 * show toasts, save bitmaps and reach the network controller together, and it builds timestamped
 * file names for saved images.
 */
package app.imagecache

import android.content.Context
import android.webkit.URLUtil
import app.network.NetworkController
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Class that handles image save operations.
 */
class ImageSaver internal constructor(
    context: Context,
    private val toastHandlerHandler: ToastHandler,
    internal val networkController: NetworkController,
    private val saveImage: BitmapSaver
) : ToastHandler by toastHandlerHandler,
    BitmapSaver by saveImage {
    /**
     * Production wiring: the default toast handler and the MediaStore-backed saver.
     */
    constructor(
        context: Context,
        networkController: NetworkController
    ) : this(
        context,
        DefaultToastHandler(),
        networkController,
        MediaStoreImageSaver(context)
    )

    /**
     * A URL guessed as "photo.jpg" becomes "photo-<timestamp>.jpg", with the current time in
     * yyyyMMdd_HHmmss form, so repeated saves of one URL get distinct names.
     */
    internal fun uniqueFileName(url: String): String {
        val tempFileName = URLUtil.guessFileName(url, null, null)
        val fileName: String
        try {
            fileName =
                tempFileName.substringBeforeLast('.') + "-" + SimpleDateFormat(
                    "yyyyMMdd_HHmmss"
                ).format(Date()) + "." + tempFileName.substringAfterLast('.')
        } catch (e: Exception) {
            // Any failure while building the name falls back to the plain guessed file name.
            return tempFileName
        }
        return fileName
    }
}
