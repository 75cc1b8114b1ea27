/*
 * Keeps an ordered list of BuildConfig entries parsed from a JSON array, one entry per array
 * element, and reads their fields by position. parseJson appends entries. Every getter treats an
 * index at or past the end as a missing entry instead of throwing.
 */
package app.config2

import app.net2.AdUtils
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

class ConfigList2 {
    private val configs: MutableList<BuildConfig> = mutableListOf()

    /**
     * Any build at or beyond configs.size returns null. A negative build is not caught, so
     * configs[build] throws IndexOutOfBoundsException.
     */
    fun getBaseDefaultConfig(build: Int): List<String>? {
        return if (configs.size <= build) {
            null
        } else {
            configs[build].bd
        }
    }

    fun getBaseDefaultDTConfig(build: Int): List<String>? {
        return if (configs.size <= build) {
            null
        } else {
            configs[build].bdDt
        }
    }

    /**
     * An out-of-range index gives -1. For example, with three entries getBuildNum(3) returns -1,
     * while getBuildNum(2) returns the third entry's value.
     */
    fun getBuildNum(build: Int): Int {
        return if (configs.size <= build) {
            -1
        } else {
            configs[build].buildNum
        }
    }

    fun getDefaultConfig(build: Int): List<String>? {
        return if (configs.size <= build) {
            null
        } else {
            configs[build].d
        }
    }

    fun getDefaultDTConfig(build: Int): List<String>? {
        return if (configs.size <= build) {
            null
        } else {
            configs[build].dDt
        }
    }

    fun getEarlyCohortConfig(build: Int): List<String>? {
        return if (configs.size <= build) {
            null
        } else {
            configs[build].ec
        }
    }

    fun getEarlyCohortDTConfig(build: Int): List<String>? {
        return if (configs.size <= build) {
            null
        } else {
            configs[build].ecDt
        }
    }

    /**
     * Unlike the list getters, this returns an empty string when build is out of range. Callers
     * can therefore tell a missing entry from one whose order is null.
     */
    fun getOrder(build: Int): String? {
        return if (configs.size <= build) {
            ""
        } else {
            configs[build].order
        }
    }

    /**
     * Entries are appended, so a second call adds after the existing ones, and indices match array
     * positions only for the first array parsed. When the AdUtils check rejects the array, nothing
     * is added. Every element must be a JSON object. Otherwise jsonObject throws partway through,
     * and the elements before it stay added.
     */
    fun parseJson(configArray: JsonArray) {
        if (!AdUtils.isValidJSONArray(configArray)) {
            return
        }
        configArray.indices.forEach { i ->
            val jsonObj: JsonObject = configArray[i].jsonObject
            val buildConfig = BuildConfig()
            buildConfig.parseJson(jsonObj)
            configs.add(buildConfig)
        }
    }
}
