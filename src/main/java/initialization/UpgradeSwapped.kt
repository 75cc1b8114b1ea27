/*
 * Upgrade result carrying the new PlacementStore that has taken over all placements.
 */
package initialization

import app.sdk.init.PlacementStore

internal class UpgradeSwapped(
    val hyprMXController: PlacementStore
) : UpgradeResult()
