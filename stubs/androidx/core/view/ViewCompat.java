// Stand-in for AndroidX Core (androidx.core:core, an AAR): window inset handling of a view.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }

    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener == null ? null
                : (v, insets) -> listener.onApplyWindowInsets(v, new WindowInsetsCompat(insets)).toWindowInsets());
    }
}
