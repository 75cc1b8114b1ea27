/*
 * Lists three ad placement kinds: rewarded, skippable and background.
 */
package com.evtavio.sdk.data.enums

enum class Placement {
    REWARDED,
    SKIPPABLE,
    BACKGROUND
}
