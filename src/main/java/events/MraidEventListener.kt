package events

/**
 * Told when the MRAID view becomes visible on screen or stops being so.
 */
interface MraidEventListener {
    fun onVisibilityChanged(isVisible: Boolean)
}
