/*
 * Names three causes of a pause: lowered volume, the pause method, or backgrounding.
 */
package com.evtavio.sdk.data.enums

enum class PauseAdEnum {
    PhoneVolumeLowered,
    PauseMethodCalled,
    AppInBackground
}
