/*
 * Turns a JSON array into ConfigEntry objects, one per element in order, and reads their fields
 * back by position. An index past the end yields a fallback instead of an exception: null for
 * lists, -1 for build number, empty string for order.
 */
package app.config2

import app.net2.AdUtils
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject

class ConfigList {
    private val configs = ArrayList<ConfigEntry>()
    fun getBaseDefaultConfig(index: Int): MutableList<String>? {
        return if (configs.size <= index) null else configs[index].bd
    }

    fun getBuildNum(index: Int): Int {
        return if (configs.size <= index) -1 else configs[index].buildNum
    }

    fun getDefaultConfig(index: Int): MutableList<String>? {
        return if (configs.size <= index) null else configs[index].d
    }

    fun getOrder(index: Int): String? {
        return if (configs.size <= index) "" else configs[index].order
    }

    fun parseJson(configArray: JsonArray) {
        if (!AdUtils.isValidJSONArray(configArray)) return
        val size = configArray.size
        for (i in 0 until size) {
            // jsonObject throws on a non-object element; entries added before it stay in the list.
            val jsonObject = configArray[i].jsonObject
            val bsjConfigEntry = ConfigEntry()
            bsjConfigEntry.parseJson(jsonObject)
            configs.add(bsjConfigEntry)
        }
    }
}
