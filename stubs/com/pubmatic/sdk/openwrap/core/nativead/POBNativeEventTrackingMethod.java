// Stand-in for the PubMatic OpenWrap SDK (not served): native request values.
package com.pubmatic.sdk.openwrap.core.nativead;

public enum POBNativeEventTrackingMethod {
    IMAGE(1),
    JAVASCRIPT(2);

    private final int value;

    POBNativeEventTrackingMethod(int value) { this.value = value; }

    public int getValue() { return value; }
}
