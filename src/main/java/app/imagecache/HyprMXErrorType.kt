package app.imagecache

/** The kinds of client error the SDK reports. */
enum class HyprMXErrorType {
    HYPRErrorAdDisplay,
    HYPRErrorTypeJSONParsingFailure,
    HYPRErrorTypeSDKInternalError
}
