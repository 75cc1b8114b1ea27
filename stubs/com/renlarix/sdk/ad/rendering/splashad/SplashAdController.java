// Stand-in for the RenlaRix ad SDK (not served): the splash ad's controller and the web view it shows the ad in.
package com.renlarix.sdk.ad.rendering.splashad;

import android.view.View;

public class SplashAdController {
    private final View webView;

    public SplashAdController(View webView) {
        this.webView = webView;
    }

    public View getWebView() {
        return webView;
    }
}
