package app.offer

/** The screen that hosts an offer's view controller; the SDK's offer activity is one. */
interface AppInfo
