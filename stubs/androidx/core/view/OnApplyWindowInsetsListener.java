// Stand-in for AndroidX Core (androidx.core:core, an AAR): hears the insets a view gets.
package androidx.core.view;

import android.view.View;

public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
}
