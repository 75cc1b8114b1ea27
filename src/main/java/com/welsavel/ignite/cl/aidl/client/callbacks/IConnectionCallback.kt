package com.welsavel.ignite.cl.aidl.client.callbacks

/**
 * Connection state of the Ignite service. onDisconnected() is the answer to a disconnect call,
 * onDisconnected(reason) a lost or failed connection.
 */
interface IConnectionCallback {
    fun onConnected()

    fun onDisconnected() {}

    fun onDisconnected(reason: String?)
}
