/*
 * Builds an ImageCache with a fresh NetworkController and default settings.
 */
package app.imagecache

import android.content.Context
import app.network.NetworkController

fun createImageCache(context: Context): ImageCache {
    return ImageCache(context, NetworkController())
}
