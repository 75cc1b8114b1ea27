/*
 * Reports whether initialization succeeded or failed.
 */
package com.evtavio.sdk.data.enums

enum class InitializationStatus {
    SUCCESS,
    FAILED
}
