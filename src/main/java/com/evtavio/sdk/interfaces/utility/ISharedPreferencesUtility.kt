package com.evtavio.sdk.interfaces.utility

/**
 * The SDK's own preferences, where null is stored as a marker value.
 */
interface ISharedPreferencesUtility {
    fun revertToDefaultConfigurationForCriticalValues()
    fun getSharedPreferencesNullableInt(key: String, defaultValue: Int): Int?
    fun getSharedPreferencesNullableString(key: String, defaultValue: String): String?
    fun setSharedPreferencesInt(key: String, value: Int?)
    fun setSharedPreferencesString(key: String, value: String?)
}
