/*
 * Builds a small round text badge and adds it to the given container at bottom centre; as addLabel
 * creates and attaches views, call it on the main thread.
 */
package app.ads2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import resources.stackTraceLines

internal class AdAttributeLabel(
    private val context: Context,
    private val container: ViewGroup,
    private val text: String
) {
    fun addLabel() {
        try {
            val label = TextView(context).apply {
                this.text = this@AdAttributeLabel.text
                setTextSize(5f)
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    // Alpha 51 of 255 gives a black fill at about 20% opacity.
                    setColor(Color.argb(51, 0, 0, 0))
                }
            }

            // 7dp in whole pixels, used for both sides; at density 3.0 this is 21px, and toInt
            // drops any fraction.
            val sizePx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                7f,
                context.resources.displayMetrics
            ).toInt()
            val params = FrameLayout.LayoutParams(
                sizePx,
                sizePx,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            )

            container.addView(label, params)
        } catch (t: Throwable) {
            // Failures are logged with ten stack lines and swallowed, so the caller never sees
            // them.
            ErrorLogger.logError(
                t.stackTraceLines(10).joinToString("\n"),
                "ADD_AD_ATTR_EXCEPTION"
            )
        }
    }
}
