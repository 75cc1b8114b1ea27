/*
 * Forwards the SDK's initialization completion to the decision maker with argument 5.
 */
package admob

import ads.decision.DecisionMaker

class AdmobInitCallback(private val decisionMaker: DecisionMaker) : InitListener2 {
    override fun onInitialized() {
        decisionMaker.onMediationSdkInitialized(5)
    }
}
