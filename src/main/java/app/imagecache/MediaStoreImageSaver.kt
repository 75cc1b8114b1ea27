/*
 * Writes bitmaps to shared storage for the ImageSaver. On Android Q and later it inserts a
 * Downloads entry in MediaStore and streams a full-quality JPEG into it, then asks the media
 * scanner to index the file; on older versions it hands the work to writeBitmapFile on the IO
 * dispatcher.
 */
package app.imagecache

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MediaStoreImageSaver(private val context: Context) : BitmapSaver {
    companion object {
        /**
         * Callback for scanFile; it only logs the scanned path and ignores the URI.
         */
        private fun onMediaScanned(path: String, uri: Uri?) {
            HyprMXLog.d("Scanned media file: -> $path")
        }
    }

    override suspend fun saveBitmap(bitmap: Bitmap, fileName: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveToDownloads(fileName, bitmap)
        } else {
            withContext(Dispatchers.IO) { writeBitmapFile(bitmap, fileName) }
        }
    }

    /**
     * Runs on the caller's thread, because saveBitmap does not switch dispatchers for this branch.
     */
    fun saveToDownloads(fileName: String, bitmap: Bitmap) {
        val file = File(fileName)
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        val fileUri = Uri.fromFile(file)

        // The MIME type comes from the name's extension, so "photo.jpg" yields "jpg" and then
        // "image/jpeg"; when no type is found the column is stored as null.
        val extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())
        values.put(
            MediaStore.MediaColumns.MIME_TYPE,
            extension?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }
        )
        // RELATIVE_PATH places the new entry under the public Downloads folder.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)

        val resolver: ContentResolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
        // If MediaStore refuses the insert, nothing is written and no error is raised.
        if (uri != null) {
            val os = resolver.openOutputStream(uri)
            // A null stream skips the write, yet the scan below still runs.
            os?.use {
                // Always JPEG at quality 100, whatever extension the file name has.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                it.flush()
            }

            MediaScannerConnection.scanFile(
                context, arrayOf(file.toString()),
                null, MediaStoreImageSaver::onMediaScanned
            )
        }
    }
}
