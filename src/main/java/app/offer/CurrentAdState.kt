package app.offer

/**
 * The view models of the ad being presented, set before the SDK's offer or required-information
 * screen starts and read by it.
 */
object CurrentAdState {
    @Volatile
    var adViewModel: AdViewModel? = null

    @Volatile
    var requiredInfoViewModel: RequiredInfoViewModel? = null

    @Volatile
    var pendingViewModel: AdViewModel? = null
}
