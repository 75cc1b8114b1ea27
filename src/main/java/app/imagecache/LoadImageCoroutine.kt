/*
 * Returns the cached bitmap for a URL, downloading and storing it first on a cache miss. All cache
 * and network access runs on the IO dispatcher.
 */
package app.imagecache

import android.graphics.Bitmap
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadImageCoroutine(
    cache: ImageCache,
    url: String,
): ImageResult<Bitmap> {
    HyprMXLog.d("fetching [$url]")

    if (!withContext(Dispatchers.IO) { cache.isImageCached(url) }) {
        return withContext(Dispatchers.IO) {
            // The URL stays marked in flight while downloading, and the finally block removes it
            // even when fetching throws.
            synchronized(cache.inFlightUrls) { cache.inFlightUrls.add(url) }
            try {
                val fetchedBitmap = withContext(Dispatchers.IO) { cache.fetchBitmap(url) }

                if (fetchedBitmap != null) {
                    withContext(Dispatchers.IO) {
                        cache.cacheBitmap(fetchedBitmap, url)
                    }
                }

                fetchedBitmap?.let {
                    ImageSuccess(it)
                } ?: ResultFailure("Failed to download and cache image")
            } finally {
                synchronized(cache.inFlightUrls) { cache.inFlightUrls.remove(url) }
            }
        }
    }
    // On a hit the cache is read again, so an entry removed after the check gives a failure rather
    // than null.
    val bitmap = withContext(Dispatchers.IO) { cache.cachedBitmap(url) }

    if(bitmap == null) {
        return ResultFailure("Failed to retrieve image from cache")
    }

    return ImageSuccess(bitmap)
}
