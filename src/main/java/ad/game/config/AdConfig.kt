package ad.game.config

/**
 * App-open trigger-failure reasons and their tracking priority, in the order the app-open manager
 * checks them; the reason with the lowest value is the one reported.
 */
object AdConfig {
    val AD_APP_OPEN_TRACKING_PRIORITY: Map<String, Int> = mapOf(
        "puzzle_gap" to 0,
        "it_ad_cooldown" to 1,
        "w2e_ad_cooldown" to 2,
        "launch_cooldown_time" to 3,
        "min_session" to 4,
        "frequency_gap" to 5
    )
}
