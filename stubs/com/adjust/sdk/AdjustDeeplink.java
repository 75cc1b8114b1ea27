// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android, an AAR): a deeplink that opened the app.
package com.adjust.sdk;

import android.net.Uri;

public class AdjustDeeplink {
    final Uri url;

    public AdjustDeeplink(Uri url) {
        this.url = url;
    }
}
