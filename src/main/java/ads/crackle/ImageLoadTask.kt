/*
 * Downloads an image from a URL, decodes it off the main thread and sets it on the ImageView on
 * the main thread. Any failure, such as a bad URL or a network error, is swallowed.
 */
package ads.crackle

import android.graphics.BitmapFactory
import android.widget.ImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

suspend fun imageLoadTask(
    url: String,
    imageView: ImageView
) = try {
    val img = URL(url).openStream().use { BitmapFactory.decodeStream(it) }

    withContext(Dispatchers.Main) {
        (SetImageBitmapTask(imageView, img, null) as suspend CoroutineScope.() -> Unit).invoke(this)
    }
} catch (_: Throwable) {}
