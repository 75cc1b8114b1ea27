package config

/**
 * Force-close v2: one experiment per game placement, each variant (1-based) naming the runtime
 * that holds that placement's close times. The two lists are read by the same index, and the
 * placements are the names AdNetworkConfig.PLACEMENT_TYPE_ABBREVIATIONS gives.
 */
object AdConfig {
    val EXPERIMENT_LIST_TO_GAME_PLACEMENT: List<String> = listOf(
        "interstitials",
        "videos",
        "mid_puzzle_inter",
        "back_to_back_it",
        "back_to_back_rv"
    )

    val FORCE_CLOSE_V2_EXPERIMENT_LIST: List<Pair<String, List<String>>> = EXPERIMENT_LIST_TO_GAME_PLACEMENT.map { placement ->
        "admon_force_close_v2_$placement" to listOf("admon_force_close_v2_${placement}_var1", "admon_force_close_v2_${placement}_var2")
    }
}
