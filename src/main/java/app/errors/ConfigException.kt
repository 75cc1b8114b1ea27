package app.errors

/**
 * The services SDK is set up wrongly, e.g. without a client id.
 */
class ConfigException(message: String) : RuntimeException(message)
