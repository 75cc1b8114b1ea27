package admon.mediation.max

import admon.mediation.AdmonMediation
import app.net2.AdUtils

class UpdateUserIdLambda(
    private val userId: String,
    private val controller: MaxMediationController
) {
    /**
     * Each call re-reads the sync id from the current config, so the fallback follows config
     * changes.
     */
    fun invoke() {
        // Falls back to the configured sync id when the given user id is not valid
        val finalUserId = if (AdUtils.instance.isValidString(userId)) {
            userId
        } else {
            AdmonMediation.getInstance().getAdmonConfig().syncId()
        }
        controller.maxPlatform.updateUserIdentifier(finalUserId)
    }
}
