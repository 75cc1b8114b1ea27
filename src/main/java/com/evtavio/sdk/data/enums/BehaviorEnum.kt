package com.evtavio.sdk.data.enums

/**
 * Whether a ready ad lets the user skip it.
 */
enum class BehaviorEnum {
    SKIPPABLE,
    NON_SKIPPABLE
}
