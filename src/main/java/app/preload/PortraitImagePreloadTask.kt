/*
 * Preloads one portrait URL into the controller's image cache on the IO dispatcher, keeping the
 * launching thread free.
 */
package app.preload

import app.imagecache.preloadImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PortraitImagePreloadTask(
    private val controller: PreloadController,
    private val portraitUrl: String
) {
    suspend fun preload() {
        withContext(Dispatchers.IO) {
            controller.imageCacheManager.preloadImage(portraitUrl)
        }
    }
}
