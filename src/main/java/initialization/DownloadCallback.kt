package initialization

/**
 * The outcome of downloading a new core script.
 */
internal sealed class DownloadCallback
