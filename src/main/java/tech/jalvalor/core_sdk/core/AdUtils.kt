/*
 * Provides String extensions for the ad code. They build a URL query, map display names to AdType
 * values, check whether a day-month-year date falls inside a recent window, split a tracking id,
 * and read a parameter from a mediation response JSON. The date and JSON helpers catch every
 * exception, log it through ErrorLogger and return false or null.
 */
package tech.jalvalor.core_sdk.core

import app.ads2.ErrorLogger
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject
import resources.stackTrace

fun String.appendQueryParams(queryParams: Map<String, String>?): String {
    if (queryParams.isNullOrEmpty()) {
        return this
    }
    // Keys and values are form-encoded as UTF-8, so {"a b": "x&y"} gives "a+b=x%26y".
    val query = queryParams.entries.joinToString("&") { (key, value) ->
        "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}"
    }
    return "${this}?$query"
}

/**
 * Unmatched names, including ones that differ only in case or spacing, fall back to a new Banner2.
 * Sized formats get 0 for every size argument.
 */
fun String.toAdFormat() = when (this) {
    "App Open" -> AdType.AO
    "Banner" -> AdType.Banner2()
    "Large Banner" -> AdType.LB()
    "Large Unified" -> AdType.LU()
    "Unified" -> AdType.Unified()
    "Leaderboard Banner" -> AdType.LeB
    "Leaderboard Unified" -> AdType.LeU
    "Rectangle Banner" -> AdType.RB
    "Rectangle Unified" -> AdType.RU
    "Adaptive Banner" -> AdType.AB(0)
    "Adaptive Unified" -> AdType.AU(0)
    "Custom Banner" -> AdType.CB(0, 0)
    "Custom Unified" -> AdType.CU(0, 0)
    "Interstitial" -> AdType.Interstitial2
    "Native" -> AdType.NativeAd2
    "Rewarded" -> AdType.Rewarded2
    "Rewarded Interstitial" -> AdType.RI
    else -> AdType.Banner2()
}

fun String.isDateWithinNDays(impressionCapDays: Int): Boolean = runCatching {
    val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    val dateToCheck = dateFormat.parse(this)
    // With impressionCapDays = 7 the cutoff is the current UTC time minus seven days. A parsed
    // date is midnight UTC, so a date exactly seven days back is before the cutoff and gives false
    // unless the current time is exactly midnight.
    val currentDate = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        add(Calendar.DAY_OF_YEAR, -impressionCapDays)
    }.time
    // Unparsable input makes parse throw, and the handler below turns that into false.
    dateToCheck != null && dateToCheck.after(currentDate)
}.getOrElse { exception ->
    ErrorLogger.logError(exception.stackTrace(10).joinToString("\n"), "IS_DATE_WITHIN_N_DAYS_EXCEPTION")
    false
}

/**
 * Splits a tracking id into two parts.
 *
 * Strings of at least 35 chars give the 16 chars at indices [19, 35) and the string
 * without them; shorter strings give the last 16 chars and the rest.
 *
 * If the string is shorter than 16 chars, it returns empty strings for both parts.
 */
fun String.splitTrackingId(): Pair<String, String> {
    if (this.length < 16) return "" to ""
    return if (this.length >= 35) {
        substring(19, 35) to removeRange(19, 35)
    } else {
        takeLast(16) to dropLast(16)
    }
}

fun String.getGamParamValue(): String? = runCatching {
    val gamRoot = JSONObject(this)
    val adapterResponses = gamRoot.optJSONArray("Adapter Responses") ?: return null
    // Only the first adapter response whose source name is "Crackle" and whose
    // Credentials.class_name is "abc" is used.
    val crackleResponse = (0 until adapterResponses.length())
        .mapNotNull(adapterResponses::optJSONObject)
        .firstOrNull { jsonObject ->
            jsonObject.optString("Ad Source Name") == "Crackle" &&
                    jsonObject.optJSONObject("Credentials")?.optString("class_name") == "abc"
        } ?: return null
    val credentials = crackleResponse.optJSONObject("Credentials") ?: return null
    // An absent or empty parameter gives null, just as a missing array or no matching response
    // does.
    credentials.optString("parameter").takeIf(String::isNotEmpty)
}.getOrElse { exception ->
    ErrorLogger.logError(
        errorMessage = exception.stackTrace(10).joinToString("\n"),
        type = "GET_PARAMS_VALUE_FROM_GAM_EXCEPTION"
    )
    null
}
