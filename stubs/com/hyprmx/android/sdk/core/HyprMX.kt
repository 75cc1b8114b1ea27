// Stand-in for the HyprMX SDK (com.hyprmx.android:HyprMX-SDK, not served): the SDK's public entry that a host app or mediation adapter calls; each call goes to the SDK's own HyprMXImpl.
package com.hyprmx.android.sdk.core

import app.sdk.init.SdkFactory

object HyprMX : HyprMXIf by SdkFactory().hyprMX
