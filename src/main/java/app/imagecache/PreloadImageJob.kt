/*
 * Fills the image cache for a URL, skipping it when a download for that URL is already in flight
 * or the image is already cached, with the cache check and the load both done on the IO
 * dispatcher.
 */
package app.imagecache

import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ImageCache.preloadImage(url: String) {
    // inFlightUrls is read under its own lock.
    if (synchronized(inFlightUrls) { inFlightUrls.contains(url) }) {
        HyprMXLog.d("Image $url download already in progress")
        return
    }

    val exists = withContext(Dispatchers.IO) { isImageCached(url) }
    if (exists) {
        HyprMXLog.d("Image $url already cached")
    }
    else {
        withContext(Dispatchers.IO) { loadImageCoroutine(this@preloadImage, url) }
    }
}
