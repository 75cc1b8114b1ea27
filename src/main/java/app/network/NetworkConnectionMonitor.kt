package app.network

import android.content.Context
import android.net.ConnectivityManager
import java.util.concurrent.CopyOnWriteArraySet

/** An offer screen that follows the device's connectivity. */
interface NetworkConnectionListener

/** Knows whether the device is online, and which screens follow it. */
class NetworkConnectionMonitor(private val context: Context) {
    private val listeners = CopyOnWriteArraySet<NetworkConnectionListener>()

    fun isConnected(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetwork != null
    }

    fun addChangeListener(listener: NetworkConnectionListener) {
        listeners.add(listener)
    }

    fun removeChangeListener(listener: NetworkConnectionListener) {
        listeners.remove(listener)
    }
}
