// Stand-in for the Usercentrics Android SDK (com.usercentrics.sdk:usercentrics-ui, an AAR, not served as a jar): the settings a rule set picks for the session.
package com.usercentrics.sdk.v2.ruleset.data

data class SessionGeoRule(val activeSettingsId: String, val noShow: Boolean = false)
