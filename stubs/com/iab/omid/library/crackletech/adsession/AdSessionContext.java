// Stand-in for the IAB Open Measurement SDK in the partner namespace (not served): the partner, the ad's web view or script, and the verification scripts.
package com.iab.omid.library.crackletech.adsession;

import android.webkit.WebView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdSessionContext {
    private final Partner partner;
    private final WebView webView;
    private final String omidJsScriptContent;
    private final List<VerificationScriptResource> verificationScriptResources;
    private final String contentUrl;
    private final String customReferenceData;

    private AdSessionContext(Partner partner, WebView webView, String omidJsScriptContent,
            List<VerificationScriptResource> resources, String contentUrl, String customReferenceData) {
        this.partner = partner;
        this.webView = webView;
        this.omidJsScriptContent = omidJsScriptContent;
        this.verificationScriptResources = resources == null
                ? Collections.<VerificationScriptResource>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(resources));
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl,
            String customReferenceData) {
        if (partner == null || webView == null) {
            throw new IllegalArgumentException("Partner and WebView are required");
        }
        return new AdSessionContext(partner, webView, null, null, contentUrl, customReferenceData);
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> verificationScriptResources, String contentUrl,
            String customReferenceData) {
        if (partner == null || omidJsScriptContent == null || verificationScriptResources == null) {
            throw new IllegalArgumentException("Partner, service script and verification list are required");
        }
        return new AdSessionContext(partner, null, omidJsScriptContent, verificationScriptResources, contentUrl,
                customReferenceData);
    }

    public Partner getPartner() { return partner; }
    public WebView getWebView() { return webView; }
    public String getOmidJsScriptContent() { return omidJsScriptContent; }
    public List<VerificationScriptResource> getVerificationScriptResources() { return verificationScriptResources; }
    public String getContentUrl() { return contentUrl; }
    public String getCustomReferenceData() { return customReferenceData; }
}
