/*
 * Gives the same positional lookup as ConfigList, but over RemoteConfig entries that carry more
 * string lists, each with a DT variant. parseJson appends one RemoteConfig per array element, and
 * the getters return null, -1 or an empty string for an index past the end. The build number can
 * be replaced while automation is running.
 */
package app.config2

import admon.mediation.AdmonMediation
import app.velmetro.AutomationData
import app.net2.AdUtils
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject

class ExtendedConfigList {
    private val configs = ArrayList<RemoteConfig>()
    fun getBaseDefaultConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.bd
    }

    fun getBaseDefaultDTConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.bdDt
    }


    fun getBuildNum(index: Int): Int {
        // While AdmonMediation reports automation running, a non-empty BuildNum from
        // AutomationData wins, e.g. "42" returns 42 for any index, even one past the end; an empty
        // value falls through to the stored entry.
        if (AdmonMediation.Companion.instance!!.isAutomationRunning) {
            val buildNum: String =
                AutomationData.Companion.instance!!.getPrimitiveUserData("BuildNum")
            if ((buildNum.length > 0)) return buildNum.toInt()
        }
        return if (configs.size <= index) -1 else configs.get(index)!!.buildNum
    }


    fun getDefaultConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.d
    }

    fun getDefaultDTConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.dDt
    }


    fun getEarlyCohortConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.ec
    }

    fun getEarlyCohortDTConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.ecDt
    }


    fun getOrder(index: Int): String? {
        // Unlike the list getters, an out-of-range index yields an empty string, not null.
        return if (configs.size <= index) "" else configs.get(index)!!.order
    }


    fun getPriceCeilingConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.pc
    }

    fun getPriceCeilingDTConfig(index: Int): MutableList<String?>? {
        return if (configs.size <= index) null else configs.get(index)!!.pcDt
    }



    fun parseJson(configArray: JsonArray) {
        // If this check fails, nothing is appended and entries from earlier calls remain.
        if (!AdUtils.isValidJSONArray(configArray)) return
        val size = configArray.size
        for (i in 0..<size) {
            val jsonObject = configArray[i].jsonObject
            val bsjConfigEntry = RemoteConfig()
            bsjConfigEntry.parseJson(jsonObject)
            configs.add(bsjConfigEntry)
        }
    }
}
