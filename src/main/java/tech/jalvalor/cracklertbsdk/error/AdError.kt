package tech.jalvalor.cracklertbsdk.error

/**
 * A load or bid failure: an HTTP status or SDK code and its message.
 */
data class AdError(
    val code: Int,
    val message: String
)
