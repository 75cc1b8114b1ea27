package com.welsavel.ignite.cl.aidl.connection

import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback

/**
 * Connection to the Ignite service app. The result of connect comes back through the callback.
 */
interface IConnection {
    fun connect(callback: IConnectionCallback)

    fun disconnect(callback: IConnectionCallback?)
}
