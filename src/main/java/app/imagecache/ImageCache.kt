package app.imagecache

import android.content.Context
import android.graphics.Bitmap
import app.network.NetworkController
import java.util.concurrent.ConcurrentHashMap

class ImageCache(
    val context: Context,
    val networkController: NetworkController,
    val memoryCache: MutableMap<String, Bitmap> = ConcurrentHashMap(),
    val maxRetries: Int = 3,
) {
    // URLs whose images are currently being downloaded
    val inFlightUrls = HashSet<String>()

    fun isImageCached(url: String): Boolean = memoryCache.containsKey(url)

    fun cacheBitmap(bitmap: Bitmap, url: String) {
        memoryCache[url] = bitmap
    }

    fun cachedBitmap(url: String): Bitmap? = memoryCache[url]

    /** The cached bitmap, downloading and caching it first when it is not there. */
    suspend fun retrieveBitmap(url: String): ImageResult<Bitmap> = loadImageCoroutine(this, url)
}
