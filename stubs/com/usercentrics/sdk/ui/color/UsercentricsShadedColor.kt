// Stand-in for the Usercentrics Android SDK (com.usercentrics.sdk:usercentrics-ui, an AAR, not served as a jar): a colour and its three lighter shades, as hex strings.
package com.usercentrics.sdk.ui.color

data class UsercentricsShadedColor(
    val color100: String,
    val color80: String,
    val color16: String,
    val color2: String,
)
