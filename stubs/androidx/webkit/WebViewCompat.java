// Stand-in for AndroidX WebKit (androidx.webkit:webkit, an AAR): the installed WebView's package, from the framework.
package androidx.webkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

public class WebViewCompat {
    /** Null when no WebView is installed or enabled. */
    public static PackageInfo getCurrentWebViewPackage(Context context) {
        return WebView.getCurrentWebViewPackage();
    }
}
