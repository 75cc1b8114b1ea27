package app.imagecache

import android.content.Context
import android.graphics.Bitmap
import java.util.concurrent.ConcurrentHashMap

class ImageCache(
    val context: Context,
    val networkController: NetworkController,
    val memoryCache: MutableMap<String, Bitmap> = ConcurrentHashMap(),
    val maxRetries: Int = 3,
) {
    // URLs whose images are currently being downloaded
    val inFlightUrls = HashSet<String>()
}
