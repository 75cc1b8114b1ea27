// Stand-in for the Usercentrics Android SDK (com.usercentrics.sdk:usercentrics-ui, an AAR, not served as a jar): the SDK's start options.
package com.usercentrics.sdk

data class UsercentricsOptions(
    var settingsId: String = "",
    var ruleSetId: String = "",
)
