package com.welsavel.ignite.cl.aidl

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig
import com.welsavel.ignite.cl.aidl.client.models.Version
import com.welsavel.ignite.cl.aidl.connection.IConnection

/**
 * The Ignite service as the host app sees it, returned by [IgniteServiceSdk.init]. Requests report
 * through their [IResponseCallback]; metadata and action Bundles are passed on to the service.
 */
interface IIgniteService : IConnection {
    fun isConnected(): Boolean

    fun version(): Version?

    fun install(data: String, config: RequestConfig)

    fun install(data: String, callback: IResponseCallback?, config: RequestConfig)

    fun install(data: String, callback: IResponseCallback?, metadata: Bundle, config: RequestConfig = RequestConfig())

    fun install(data: String, callback: IResponseCallback?, metadata: Bundle, action: Bundle, config: RequestConfig)

    fun install(data: Array<String>, config: RequestConfig)

    fun install(callback: IResponseCallback?, data: Array<String>, config: RequestConfig)

    fun install(callback: IResponseCallback?, metadata: Bundle, data: Array<String>, config: RequestConfig)

    fun install(callback: IResponseCallback?, metadata: Bundle, action: Bundle, data: Array<String>, config: RequestConfig)

    fun getApplications(callback: IResponseCallback?)

    fun getApplications(callback: IResponseCallback?, metadata: Bundle)

    fun getApplications(callback: IResponseCallback?, metadata: Bundle, action: Bundle)

    fun getApplicationDetails(data: String, callback: IResponseCallback?)

    fun getApplicationDetails(data: String, callback: IResponseCallback?, metadata: Bundle)

    fun getApplicationDetails(data: String, callback: IResponseCallback?, metadata: Bundle, action: Bundle)

    fun getInventory(callback: IResponseCallback?, metadata: Bundle, action: Bundle)

    fun getTaskInfo(taskId: String, callback: IResponseCallback?, metadata: Bundle)

    fun cancelTask(taskId: String, metadata: Bundle)

    fun getProperty(data: String, metadata: Bundle = Bundle(), action: Bundle = Bundle(), callback: IResponseCallback?)

    fun performAction(packageName: String, actionType: String, metadata: Bundle, callback: IResponseCallback?)
}
