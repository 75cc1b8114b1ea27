/*
 * Once mediation is initialized, starts APS and then notifies the decision maker.
 */
package mediation.max2

import ads.decision.DecisionMaker
import aps.ApsManager

class MaxInitCallback(private val decisionMaker: DecisionMaker) {

    fun onInitialized() {
        ApsManager.instance.init()
        decisionMaker.onMediationSdkInitialized(1)
    }
}
