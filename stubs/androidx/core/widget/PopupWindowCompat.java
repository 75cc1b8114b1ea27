// Stand-in for AndroidX Core (androidx.core:core, an AAR): shows a popup below its anchor.
package androidx.core.widget;

import android.view.View;
import android.widget.PopupWindow;

public final class PopupWindowCompat {
    private PopupWindowCompat() {
    }

    public static void showAsDropDown(PopupWindow popup, View anchor, int xoff, int yoff, int gravity) {
        popup.showAsDropDown(anchor, xoff, yoff, gravity);
    }
}
