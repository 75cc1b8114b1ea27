// Stand-in for the PubMatic OpenWrap SDK (not served): native request values.
package com.pubmatic.sdk.openwrap.core.nativead;

public enum POBNativeEventType {
    IMPRESSION(1),
    VIEWABLE_MRC50(2),
    VIEWABLE_MRC100(3),
    VIEWABLE_VIDEO50(4);

    private final int value;

    POBNativeEventType(int value) { this.value = value; }

    public int getValue() { return value; }
}
