/*
 * Navigation outcome carrying the URL to redirect to.
 */
package app.imagecache

internal class NavigationRedirected(val url: String) : NavigationResult("NAVIGATION_REDIRECTED")
