/*
 * Device category sent as Device.type; only mobile and tablet exist.
 */
package com.evtavio.sdk.data.requests

internal enum class DeviceType {
    MOBILE, TABLET
}
