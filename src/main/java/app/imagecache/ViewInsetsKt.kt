/*
 * Pads a view by the window insets of the given types and applies them again whenever new insets
 * arrive. This padding replaces any existing padding, and the insets are returned as consumed.
 */
package app.imagecache

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

fun View.applyWindowInsetsPadding(typeMask: Int) {
    ViewCompat.requestApplyInsets(this)
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, windowInsets ->
        applyInsetsPadding(typeMask, v, windowInsets)
    }
}

private fun applyInsetsPadding(
    typeMask: Int,
    view: View,
    windowInsets: WindowInsetsCompat,
): WindowInsetsCompat {
    windowInsets.getInsets(typeMask).run {
        view.setPadding(left, top, right, bottom)
    }
    return WindowInsetsCompat.CONSUMED
}
