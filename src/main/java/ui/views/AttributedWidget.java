/*
 * Widget subclass that adds nothing and forwards its context and optional attribute set to
 * widgetbase.BaseWidget.
 */
package ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AttributedWidget extends widgetbase.BaseWidget {

    public AttributedWidget(@NonNull Context context) {
        // Passes null as the attribute set.
        this(context, null);
    }

    public AttributedWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
