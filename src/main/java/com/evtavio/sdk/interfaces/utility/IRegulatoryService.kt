package com.evtavio.sdk.interfaces.utility

/**
 * The IAB consent and regulation signals the app has stored.
 */
interface IRegulatoryService {
    var sendConsentStrings: Boolean
    val contentRating: String?
    val coppaApplies: Boolean?
    val gdprApplies: Boolean?
    val gppString: String?
    val tcString: String?
    val usPrivacyString: String?
    fun getGppSidString(): String?
}
