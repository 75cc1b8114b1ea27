/*
 * Stores ConfigGroup entries parsed from a JSON array and exposes each list field of an entry
 * split by its it and rvb properties, so every getter pair reads the same group field and differs
 * only in which of the two it takes. Lookups are positional: an index past the end returns null
 * for lists, -1 for the build number and an empty string for the order.
 */
package app.config2

import app.net2.AdUtils
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject

class RegionalConfigList {
    private val configs = ArrayList<ConfigGroup>()
    fun getBuildNum(index: Int): Int {
        return if (configs.size <= index) -1 else configs.get(index)!!.buildNum
    }


    fun getItBaseDefaultConfig(index: Int): MutableList<String?>? {
        // Null comes back in two cases, an index past the end or an entry whose bd is null,
        // because of the safe call.
        return if (configs.size <= index) null else configs.get(index)!!.bd?.it
    }

    fun getItBaseDefaultDTConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.bdDt?.it
    }


    fun getItDefaultConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.d?.it
    }

    fun getItDefaultDTConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.dDt?.it
    }


    fun getItEarlyCohortConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.ec?.it
    }

    fun getItEarlyCohortDTConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.ecDt?.it
    }


    fun getOrder(index: Int): String? {
        // Returns an empty string, not null, when index >= configs.size, e.g. index 3 with 3
        // entries.
        return if (configs.size <= index) "" else configs.get(index)!!.order
    }


    fun getItPriceCeilingConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.pc?.it
    }

    fun getItPriceCeilingDTConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.pcDt?.it
    }


    fun getRvbBaseDefaultConfig(index: Int): MutableList<String?>? {
        // Reads the same group field as getItBaseDefaultConfig, taking rvb instead of it.
        return if (configs.size <= index) null else configs.get(index)!!.bd?.rvb
    }

    fun getRvbBaseDefaultDTConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.bdDt?.rvb
    }


    fun getRvbDefaultConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.d?.rvb
    }

    fun getRvbDefaultDTConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.dDt?.rvb
    }


    fun getRvbEarlyCohortConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.ec?.rvb
    }

    fun getRvbEarlyCohortDTConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.ecDt?.rvb
    }


    fun getRvbPriceCeilingConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.pc?.rvb
    }

    fun getRvbPriceCeilingDTConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.pcDt?.rvb
    }


    fun parseJson(configArray: JsonArray) {
        // Entries accumulate across calls; a second parseJson appends after the first batch, so
        // indices from the first call still point at the same groups.
        if (!AdUtils.isValidJSONArray(configArray)) return
        val size = configArray.size
        for (i in 0..<size) {
            // An element that is not a JSON object throws here, after earlier elements were
            // already added.
            val jsonObject = configArray[i].jsonObject
            val bsjConfigEntry = ConfigGroup()
            bsjConfigEntry.parseJson(jsonObject)
            configs.add(bsjConfigEntry)
        }
    }
}
