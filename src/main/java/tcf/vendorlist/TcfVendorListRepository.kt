/*
 * Fetches the TCF vendor list through the BaseRepository HTTP helper and decodes the response body
 * into a VendorList. fetchVendorList passes apiHeaders to the API call, unwraps the body with
 * resolveHttpBody2 and hands the string to parseVendorList.
 */
package tcf.vendorlist

import com.usercentrics.tcf.core.model.gvl.VendorList
import etag.EtagCacheStorage
import kotlinx.serialization.json.Json
import json.defaultJson
import app.net2.Logger2
import network.NetworkStrategy
import repository.BaseRepository
import tcfapi.VendorListApi

class TcfVendorListRepository(
    private val tcfVendorListApi: VendorListApi,
    private val jsonParser: Json,
    logger: Logger2,
    etagCacheStorage: EtagCacheStorage,
    networkStrategy: NetworkStrategy,
) : BaseRepository(
    logger,
    etagCacheStorage,
    networkStrategy
), Config {

    override fun getSourceName(): String {
        return "tcf-vendorlist"
    }

    /**
     * Nothing is caught here, so a malformed body makes decodeFromString throw out of this method.
     */
    override suspend fun fetchVendorList(): VendorList {
        val response = resolveHttpBody2 { tcfVendorListApi.getVendorList(apiHeaders) }
        return parseVendorList(response)
    }

    // Decodes with the shared Json instance, not with jsonParser
    fun parseVendorList(rawValue: String): VendorList {
        return defaultJson.decodeFromString<VendorList>(rawValue)
    }
}
