/*
 * Removes the first TextView that is a direct child of the container and logs any failure instead
 * of throwing.
 */
package app.ads2

import android.view.ViewGroup
import android.widget.TextView

internal class RemoveTextViewJob(
    private val container: ViewGroup
) {

    operator fun invoke() {
        try {
            for (i in 0 until container.childCount) {
                val child = container.getChildAt(i)
                if (child is TextView) {
                    // The break is required because removal shifts later children down while the
                    // loop range stays fixed.
                    container.removeView(child)
                    break
                }
            }
        } catch (throwable: Throwable) {
            val stackTrace = throwable.stackTraceToString().lineSequence().take(10).joinToString("\n")
            ErrorLogger.logError(stackTrace, "REMOVE_AD_ATTR_EXCEPTION")
        }
    }
}
