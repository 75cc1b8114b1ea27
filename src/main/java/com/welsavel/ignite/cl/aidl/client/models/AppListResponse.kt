package com.welsavel.ignite.cl.aidl.client.models

class AppListResponse(val applications: List<Application>) : Response() {
    var partnerMetaData: String? = null
}
