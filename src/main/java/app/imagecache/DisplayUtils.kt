package app.imagecache

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration

/** A size in pixels as density-independent pixels. */
fun adjustSizeRatio(px: Int, context: Context): Float = px / context.resources.displayMetrics.density

/** The orientation the activity is shown in now, to lock it there. */
fun Activity.getDefaultOrientation(): Int =
    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    } else {
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
