// Stand-in for the PubMatic OpenWrap SDK (not served): native request values.
package com.pubmatic.sdk.openwrap.core.nativead;

public enum POBNativeImageAssetType {
    ICON(1),
    MAIN(3);

    private final int value;

    POBNativeImageAssetType(int value) { this.value = value; }

    public int getValue() { return value; }
}
