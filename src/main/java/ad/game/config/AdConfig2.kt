package ad.game.config

/**
 * The screens an app-open ad may surface on, by surface index: 0 is the return from a minimised
 * app, the screen name appPause and appResume report.
 */
object AdConfig2 {
    val AD_APP_OPEN_SURFACE_SCREEN_MAP: Map<Int, String> = mapOf(
        0 to "actual_minimize"
    )
}
