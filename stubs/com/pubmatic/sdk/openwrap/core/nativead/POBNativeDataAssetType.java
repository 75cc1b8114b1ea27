// Stand-in for the PubMatic OpenWrap SDK (not served): native request values.
package com.pubmatic.sdk.openwrap.core.nativead;

public enum POBNativeDataAssetType {
    SPONSORED(1),
    DESCRIPTION(2),
    RATING(3),
    LIKES(4),
    DOWNLOADS(5),
    PRICE(6),
    SALE_PRICE(7),
    PHONE(8),
    ADDRESS(9),
    DESCRIPTION_2(10),
    DISPLAY_URL(11),
    CTA_TEXT(12);

    private final int value;

    POBNativeDataAssetType(int value) { this.value = value; }

    public int getValue() { return value; }
}
