package app.mraid

/**
 * A size in pixels that MraidView updates as the screen and window change.
 */
class Dimensions(var width: Int = 0, var height: Int = 0)
