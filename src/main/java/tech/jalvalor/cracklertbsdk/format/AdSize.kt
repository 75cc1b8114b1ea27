package tech.jalvalor.cracklertbsdk.format

/**
 * A banner size in dp.
 */
sealed class AdSize(val width: Int, val height: Int) {
    object BANNER : AdSize(320, 50)
    object LARGE_BANNER : AdSize(320, 100)
    object RECTANGLE_BANNER : AdSize(300, 250)
    object LEADERBOARD_BANNER : AdSize(728, 90)
    class CUSTOM_BANNER(width: Int, height: Int) : AdSize(width, height)
}
