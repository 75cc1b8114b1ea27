package tcf.vendorlist

import com.usercentrics.tcf.core.model.gvl.VendorList

/**
 * The source of the IAB global vendor list.
 */
interface Config {
    fun getSourceName(): String

    suspend fun fetchVendorList(): VendorList
}
