package app.sdk.init

/**
 * A session that came up: the store whose core script reported the placements (after a core
 * script upgrade, the new store).
 */
internal class AppContextHolder(val store: PlacementStore)
