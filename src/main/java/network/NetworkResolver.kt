package network

/**
 * Where the consent data is fetched from.
 */
interface NetworkResolver {
    fun cdnBaseUrl(): String
}
