package handlers

/**
 * The creative's last setOrientationProperties call. forceOrientation is "portrait", "landscape"
 * or "none".
 */
class OrientationHandler {
    var allowOrientationChange: Boolean = true
        private set
    var forceOrientation: String = "none"
        private set

    fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientation: String?) {
        this.allowOrientationChange = allowOrientationChange
        this.forceOrientation = forceOrientation ?: "none"
    }
}
