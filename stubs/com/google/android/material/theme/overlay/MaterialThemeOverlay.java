// Stand-in for Material Components (com.google.android.material:material, an AAR, not served as a jar): the theme overlay wrapper; this app's themes set no overlay, so the context is used as it is.
package com.google.android.material.theme.overlay;

import android.content.Context;
import android.util.AttributeSet;

public final class MaterialThemeOverlay {
    private MaterialThemeOverlay() {
    }

    public static Context wrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return context;
    }
}
