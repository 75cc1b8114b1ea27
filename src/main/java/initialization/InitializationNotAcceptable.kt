package initialization

/**
 * The server refused the SDK's version (HTTP 406).
 */
internal object InitializationNotAcceptable : FeatureUpdateHandler()
