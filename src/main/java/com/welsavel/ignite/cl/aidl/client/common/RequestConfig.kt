package com.welsavel.ignite.cl.aidl.client.common

/**
 * Options of an install request, sent to the service as JSON under "requestConfig".
 */
class RequestConfig
