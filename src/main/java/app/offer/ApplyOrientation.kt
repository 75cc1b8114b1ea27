/*
 * Sets the offer viewer activity's requested screen orientation from an orientation string and a
 * fullscreen flag.
 */
package app.offer

import android.content.pm.ActivityInfo
import app.imagecache.getDefaultOrientation
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity

internal fun applyOrientation(orientation: String, base: BaseViewController, isFullscreen: Boolean) {
    val displayActivity = base.activity

    // Branch order matters: "portrait" and "landscape" apply whatever isFullscreen is. When not
    // fullscreen, every other value, "none" included, falls back to the activity's default
    // orientation. "none" gives sensor rotation only when fullscreen, and any other string while
    // fullscreen leaves the orientation unchanged.
    when {
        // Each branch casts the listener to HyprMXOfferViewerActivity, so passing any other
        // AppInfo throws ClassCastException.
        orientation == "portrait" -> (base.hyprMXBaseViewControllerListener as HyprMXOfferViewerActivity)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        orientation == "landscape" -> (base.hyprMXBaseViewControllerListener as HyprMXOfferViewerActivity)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        !isFullscreen -> {
            val defaultOrientation = displayActivity.getDefaultOrientation()
            (base.hyprMXBaseViewControllerListener as HyprMXOfferViewerActivity)
                .setRequestedOrientation(defaultOrientation)
        }
        orientation == "none" -> (base.hyprMXBaseViewControllerListener as HyprMXOfferViewerActivity)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
    }
}
