package app.rtb.bidder

import callanix.SdkInitConfig

/**
 * Carries the init listener and the application context to CacheInitializer, which reports
 * completion through it.
 */
internal class InitCallbackAdapter(val callbacks: SdkInitConfig)
