package app.imagecache

import android.os.Build

/** The offers SDK runs on Android 9 (API 28) and newer. */
object ApiLevelCheck {
    fun isApiLevelUnsupported(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.P
}
