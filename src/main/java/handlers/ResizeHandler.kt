package handlers

/**
 * The creative's last setResizeProperties call, in dp.
 */
class ResizeHandler {
    var width: Int = 0
        private set
    var height: Int = 0
        private set
    var offsetX: Int = 0
        private set
    var offsetY: Int = 0
        private set
    var allowOffscreen: Boolean = false
        private set

    fun setResizeProperties(width: Int, height: Int, offsetX: Int, offsetY: Int, allowOffscreen: Boolean) {
        this.width = width
        this.height = height
        this.offsetX = offsetX
        this.offsetY = offsetY
        this.allowOffscreen = allowOffscreen
    }
}
