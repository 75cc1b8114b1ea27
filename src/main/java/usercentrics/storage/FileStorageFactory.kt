/*
 * Builds the storage in the context's cache directory; a null context throws at the !!.
 */
package usercentrics.storage

import android.content.Context

@Suppress("ExpressionBodyToBlock")
internal class FileStorageFactory {
    fun buildFileStorage(context: Context?): FileStorage {
        val cacheDir = context!!.cacheDir
        return CacheFileStorage(cacheDir)
    }
}
