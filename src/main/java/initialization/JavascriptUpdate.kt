/*
 * Outcome carrying the core script URL and version the script asked for.
 */
package initialization

internal class JavascriptUpdate(
    val coreJSURL: String,
    val coreJsVersion: Int
) : FeatureUpdateHandler()
