/*
 * Sets a span after first removing spans of the same class that have exactly the same start, end
 * and flags, so repeated calls don't stack duplicates.
 */
package text.spans;

import android.text.Spannable;

public abstract class SpanUtils {
    public static void addOrReplaceSpan(Spannable spannable, Object span, int start, int end, int flags) {
        for (Object it : spannable.getSpans(start, end, span.getClass())) {
            // Same-class spans with a different range or different flags are kept.
            if (spannable.getSpanStart(it) == start && spannable.getSpanEnd(it) == end && spannable.getSpanFlags(it) == flags) {
                spannable.removeSpan(it);
            }
        }

        spannable.setSpan(span, start, end, flags);
    }
}
