package com.evtavio.sdk.data.enums

/**
 * IAB keys must keep the standard spelling exactly. The EVTAVIO_ keys belong to this SDK only.
 */
enum class RegulatoryKeys(val key: String) {
    GppString("IABGPP_HDR_GppString"),
    GppSidString("IABGPP_GppSID"),
    TcString("IABTCF_TCString"),
    GdprApplies("IABTCF_gdprApplies"),
    UsPrivacyString("IABUSPrivacy_String"),
    CoppaApplies("EVTAVIO_coppaApplies"),
    ContentRating("EVTAVIO_contentRating")
}
