package com.welsavel.ignite.cl.aidl.client.models

/**
 * The application of a request, as it is sent to the service under "data".
 */
class ApplicationRequestData(val data: Application)
