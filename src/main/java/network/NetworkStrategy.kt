package network

/**
 * Whether requests may go to the network, or cached answers must do.
 */
interface NetworkStrategy {
    fun isOffline(): Boolean
}
