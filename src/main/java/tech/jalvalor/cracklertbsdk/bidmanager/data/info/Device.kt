/*
 * Gathers device details (screen, OS, make, model, language and a nested GeoCountry) into one
 * serializable value; flags such as doNotTrack, lmt and jsEnabled are Int, so they serialize as
 * numbers.
 */
package tech.jalvalor.cracklertbsdk.bidmanager.data.info

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Device(
    val userAgent: String,
    val doNotTrack: Int,
    val lmt: Int,
    val deviceType: Int,
    val os: String,
    val osVersion: String,
    val make: String,
    val model: String,
    val height: Int,
    val width: Int,
    val ppi: Int,
    val jsEnabled: Int,
    val mccmnc: String,
    val ifa: String,
    val geo: GeoCountry,
    val language: String,
    val didsha1: String
)
