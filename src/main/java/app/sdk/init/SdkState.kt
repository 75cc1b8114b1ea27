package app.sdk.init

/**
 * The SDK's state in this process: the session store whose core script is starting or running,
 * and the settings its start hands to the core script.
 */
internal object SdkState {
    @Volatile
    var controller: PlacementStore? = null

    @Volatile
    var nativeParameters: String = "{}"
}
