/*
 * Parses a banner runtime string into bannerStartPuzzle, which stays -1 until a parse succeeds; a
 * non-integer input keeps the previous value and returns false.
 */
package app.feature.adsurfacing

import app.net2.Logger2

class BannerRuntimeValues {
    var bannerStartPuzzle: Int = -1

    fun loadRuntime(runtimeData: String): Boolean {
        Logger2.d("Feature:", "AdSurfacing: Banner: loadRuntime: runtimeData - $runtimeData")
        try {
            bannerStartPuzzle = Integer.parseInt(runtimeData)
            Logger2.d("Feature:", "AdSurfacing: Banner: bannerStartPuzzle $bannerStartPuzzle")
            return true
        } catch (e: Exception) {
            Logger2.e("Feature:", "AdSurfacing: Banner: error while reading runtime values ", e)
        }
        return false
    }

    override fun toString(): String {
        // Yields just the number, for example "5" or "-1", which is the form the banner feature
        // passes to its health report.
        return bannerStartPuzzle.toString()
    }
}
