/*
 * Download result for a non-2xx response or a request that did not succeed.
 */
package initialization

internal class UpgradeDownloadFailed : DownloadCallback()
