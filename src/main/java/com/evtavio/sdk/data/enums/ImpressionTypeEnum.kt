package com.evtavio.sdk.data.enums

/**
 * Whether an ad played to its end was heard or played muted.
 */
enum class ImpressionTypeEnum {
    AUDIBLE,
    MUTED
}
