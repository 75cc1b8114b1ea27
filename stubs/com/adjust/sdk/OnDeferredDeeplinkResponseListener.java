// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android, an AAR): a listener.
package com.adjust.sdk;

public interface OnDeferredDeeplinkResponseListener {
    boolean launchReceivedDeeplink(android.net.Uri deeplink);
}
