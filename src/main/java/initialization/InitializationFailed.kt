/*
 * Failure outcome of initialization; the error text is accepted but not stored.
 */
package initialization

internal class InitializationFailed(error: String) : FeatureUpdateHandler()
