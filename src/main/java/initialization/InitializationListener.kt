package initialization

/**
 * What the core script reports while it starts ("HYPRInitListener"), by name.
 */
internal interface InitializationListener {
    fun initializationFailed(error: String)

    fun initializationSuccessWithPlacements(placementsJsonString: String, version: Int)

    fun updateJavascript(url: String, bootConfigVersion: Int, coreJsVersion: Int)

    fun initializeOMSDK(omSdkUrl: String, omPartnerName: String, omApiVersion: String)

    fun setEnableAllLogs(enabled: Boolean)

    fun setSharingEndpoint(sharingEndpoint: String)
}
