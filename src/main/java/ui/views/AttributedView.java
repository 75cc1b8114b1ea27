/*
 * View subclass that only forwards its context and optional attributes to viewbase.BaseView.
 */
package ui.views;

import android.content.Context;
import android.util.AttributeSet;

public class AttributedView extends viewbase.BaseView {
    public AttributedView(Context context) {
        // Passes null as the attribute set.
        this(context, null);
    }

    public AttributedView(Context context, AttributeSet attr) {
        super(context, attr);
    }
}
