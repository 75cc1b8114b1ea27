/*
 * Handles touches on link text in a TextView. A press highlights the link under the finger, and a
 * release hands a URL span's address to the UrlHandler instead of running the span's own click
 * action. Other touch actions fall through to the standard LinkMovementMethod handling.
 */
package app.imagecache

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

internal class UrlLinkMovementMethod(private val urlHandler: UrlHandler) : LinkMovementMethod() {
    override fun onTouchEvent(
        widget: TextView,
        buffer: Spannable,
        event: MotionEvent
    ): Boolean {
        val action = event.action

        if (action == MotionEvent.ACTION_UP ||
            action == MotionEvent.ACTION_DOWN
        ) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            // Converts the touch point to layout coordinates: remove the padding, then add the
            // scroll offset.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            // Maps y to a text line and x to a character offset on that line, so the spans at that
            // offset can be looked up.
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            val link =
                buffer.getSpans(off, off, ClickableSpan::class.java)

            if (link.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    // Only the first span counts; a ClickableSpan that is not a URLSpan is still
                    // consumed on release but triggers nothing.
                    val span = link[0]
                    if (span is URLSpan) {
                        val url = span.url
                        urlHandler.onLinkedClicked(
                            url
                        )
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // Selecting the span's range highlights the link while it is pressed.
                    Selection.setSelection(
                        buffer,
                        buffer.getSpanStart(link[0]),
                        buffer.getSpanEnd(link[0])
                    )
                }
                return true
            } else {
                // A touch outside any link clears the highlight before default handling.
                Selection.removeSelection(buffer)
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
