package tcfapi

import network.client.SettingsResponse

interface VendorListApi {
    suspend fun getVendorList(headers: Map<String, String>): SettingsResponse
}
