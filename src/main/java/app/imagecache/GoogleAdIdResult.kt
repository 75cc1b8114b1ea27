/*
 * Successful advertising ID lookup: the ID and the limit-tracking flag.
 */
package app.imagecache

internal class GoogleAdIdResult(
    val limitAdTrackingEnabled: Boolean,
    val googleAdId: String,
) : AdIdResult()
