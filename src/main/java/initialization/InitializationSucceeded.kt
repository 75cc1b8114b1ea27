/*
 * Success outcome carrying the placements JSON that the script reported.
 */
package initialization

internal class InitializationSucceeded(val placementJSON: String) : FeatureUpdateHandler()
