package app.imagecache

import android.content.Context

/**
 * Callers get an ImageCacheStore built only from the given context.
 */
fun createImageCache(context: Context): ImageCacheStore {
    return ImageCacheStore(context)
}
