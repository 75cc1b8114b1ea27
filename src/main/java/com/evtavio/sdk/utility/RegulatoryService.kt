package com.evtavio.sdk.utility

import android.content.Context
import android.preference.PreferenceManager

import com.evtavio.sdk.data.enums.RegulatoryKeys
import com.evtavio.sdk.interfaces.utility.IRegulatoryService

/**
 * @param context used to access the default shared preferences.
 */
class RegulatoryService(private val context: Context): IRegulatoryService {

    /**
     * Reads from the app's default preferences file, not from this SDK's own private file.
     */
    private val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Starts as true, so consent values are returned until a caller turns this off.
     */
    private var _sendConsentStrings = true

    override var sendConsentStrings: Boolean
        get() = _sendConsentStrings
        set(value) {
            _sendConsentStrings = value
        }

    /**
     * If sendConsentStrings is true, and the consent string has been set, this will return the string.
     * Otherwise, it will return null.
     */
    override fun getGppSidString(): String? {
        // A read failure, such as the key holding a non-string value, gives null instead of
        // throwing.
        try {
            return if(sendConsentStrings)
                sharedPref.getString(RegulatoryKeys.GppSidString.key, null)
            else null
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Unlike the consent strings, this value is not gated by sendConsentStrings.
     */
    override val contentRating: String?
        get() = try {
            sharedPref.getString(RegulatoryKeys.ContentRating.key, null)
        } catch (e: Exception) {
            null
        }

    override val coppaApplies: Boolean?
        /**
         * This function will return the saved COPPA flag, or null
         * if none exists.
         */
        get() {
            try {
                // contains is checked first because getBoolean alone cannot tell an unset key from
                // a stored false. A missing key therefore gives null, never false.
                return if(sharedPref.contains(RegulatoryKeys.CoppaApplies.key)) sharedPref.getBoolean(
                    RegulatoryKeys.CoppaApplies.key, false) else null
            } catch (e: Exception) {
                return null
            }
        }

    override val gdprApplies: Boolean?
        /**
         * This function will return whether GDPR applies, or null if the value
         * is unset or unknown, or if sendConsentStrings is false.
         */
        get() {
            try {
                // Stored as an int. 1 maps to true and 0 to false. Any other stored value maps to
                // null. The default 2 is never used because contains was checked first.
                return if(sendConsentStrings && sharedPref.contains(RegulatoryKeys.GdprApplies.key)) when(sharedPref.getInt(RegulatoryKeys.GdprApplies.key, 2)) {
                    1 -> true
                    0 -> false
                    else -> null
                } else null
            } catch (e: Exception) {
                return null
            }
        }

    override val gppString: String?
        /**
         * This function returns the consent string.
         */
        get() {
            try {
                return if(sendConsentStrings)
                    sharedPref.getString(RegulatoryKeys.GppString.key, null)
                else null
            } catch (e: Exception) {
                return null
            }
        }

    override val tcString: String?
        /**
         * This function will return the consent string. It does not
         * verify if the string is valid.
         */
        get() {
            try {
                return if (sendConsentStrings)
                    sharedPref.getString(RegulatoryKeys.TcString.key, null)
                else null
            } catch (e: Exception) {
                return null
            }
        }

    override val usPrivacyString: String?
        /**
         * Returns the USP string if one exists, and sendConsentStrings
         * is true.
         */
        get() {
            try {
                return if(sendConsentStrings)
                    sharedPref.getString(RegulatoryKeys.UsPrivacyString.key, null)
                else null
            } catch (e: Exception) {
                return null
            }
        }
}
