package tech.jalvalor.cracklertbsdk.listeners

/**
 * Told once the SDK has its device snapshot and is ready to bid.
 */
interface CrackleRtbSdkInitListener {
    fun onInitializationComplete()
}
