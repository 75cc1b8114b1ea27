package consent.usercentrics

object EndpointPaths {
    const val endpoint_settingsUrlPath = "settings"
}
