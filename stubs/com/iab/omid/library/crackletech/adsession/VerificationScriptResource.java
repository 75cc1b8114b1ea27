// Stand-in for the IAB Open Measurement SDK in the partner namespace (not served): one verification vendor's script.
package com.iab.omid.library.crackletech.adsession;

import java.net.URL;

public final class VerificationScriptResource {
    private final String vendorKey;
    private final URL resourceUrl;
    private final String verificationParameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(
            String vendorKey, URL resourceUrl, String verificationParameters) {
        if (vendorKey == null || vendorKey.trim().isEmpty() || resourceUrl == null
                || verificationParameters == null || verificationParameters.trim().isEmpty()) {
            throw new IllegalArgumentException("Vendor key, URL and parameters must be given");
        }
        return new VerificationScriptResource(vendorKey, resourceUrl, verificationParameters);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL resourceUrl) {
        if (resourceUrl == null) {
            throw new IllegalArgumentException("URL must be given");
        }
        return new VerificationScriptResource(null, resourceUrl, null);
    }

    public String getVendorKey() { return vendorKey; }
    public URL getResourceUrl() { return resourceUrl; }
    public String getVerificationParameters() { return verificationParameters; }
}
