package app.preload

import app.imagecache.PreloadImageJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PortraitImagePreloadTask(
    private val controller: PreloadController,
    private val portraitUrl: String
) {
    suspend fun preload() {
        // Builds the job on the IO dispatcher; preload() suspends until construction returns.
        withContext(Dispatchers.IO) {
            PreloadImageJob(controller.imageCacheManager, portraitUrl)
        }
    }
}
