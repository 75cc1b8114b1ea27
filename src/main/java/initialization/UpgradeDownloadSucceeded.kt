/*
 * Download result holding the core script text from a 2xx response.
 */
package initialization

internal class UpgradeDownloadSucceeded(val newCoreJS: String) : DownloadCallback()
