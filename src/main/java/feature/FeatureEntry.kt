package feature

/**
 * A feature of the service with the version the service offers it in.
 */
abstract class FeatureEntry(val versionCode: Int, val description: String?)
