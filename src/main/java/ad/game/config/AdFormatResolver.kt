package ad.game.config

/**
 * Audio ad trigger-failure reasons and their tracking priority, in the order the audio controller
 * checks them: the value is the reason's bit and its slot in the failure report (0 until 12), and
 * a lower value is reported first. "sound_check_failed" and "ad_not_available" never happen
 * together and share a slot.
 */
object AdFormatResolver {
    val AD_AUDIO_AD_TRACKING_PRIORITY: Map<String, Int> = mapOf(
        "pnp_status" to 0,
        "sound_not_on" to 1,
        "grid_cell_overlap" to 2,
        "puzzle_gap_limit" to 3,
        "audio_ad_cooldown" to 4,
        "it_ad_cooldown" to 5,
        "w2e_ad_cooldown" to 6,
        "puzzle_open_cooldown" to 7,
        "puzzle_left_words" to 8,
        "audio_ads_seen_limit" to 9,
        "sound_check_failed" to 10,
        "ad_not_available" to 10,
        "game_specific" to 11
    )
}
