package app.webview

/** Handed to the SDK's entry (HyprMXImpl) by its factory; the entry checks the system WebView itself. */
class SystemWebViewAvailability
