/*
 * Sends feature eligibility and runtime results to the mediation health tracker after logging
 * them. Boolean inputs are turned into the strings "true" or "false" before sending, because every
 * trackHealth field is a string.
 */
package app.health

import admon.mediation.AdmonMediation
import app.net2.Logger2

object FeatureHealth {

	fun checkEligibility(
		featureName: String,
		eligible: Boolean,
		eligibilityReason: String,
		eligibilityReasonValue: String
	) {
		// Delegates to the String overload, so both overloads produce the same log line and the
		// same "feature_eligibility" event.
		checkEligibility(featureName, "" + eligible, eligibilityReason, eligibilityReasonValue)
	}

	fun checkEligibility(
		featureName: String,
		eligibilityStatus: String,
		eligibilityReason: String,
		eligibilityReasonValue: String
	) {
		Logger2.d(
			"Health: Feature:",
			"Eligibility: $featureName eligibilityStatus: $eligibilityStatus " +
				"eligibilityReason: $eligibilityReason eligibilityReasonValue: $eligibilityReasonValue"
		)
		AdmonMediation.getInstance().mediation.trackHealth(
			"feature_eligibility",
			featureName,
			eligibilityStatus,
			eligibilityReason,
			eligibilityReasonValue
		)
	}

	fun checkRuntime(
		featureName: String,
		runtimeStatus: Boolean,
		runtimeReceived: String,
		runtimeUsed: String
	) {
		Logger2.d(
			"Health: Feature:",
			"Runtime: $featureName runtimeStatus: $runtimeStatus " +
				"runtimeReceived: $runtimeReceived runtimeUsed: $runtimeUsed"
		)
		// The fields go in the order feature name, status, received value, used value.
		AdmonMediation.getInstance().mediation.trackHealth(
			"feature_runtime",
			featureName,
			"" + runtimeStatus,
			runtimeReceived,
			runtimeUsed
		)
	}

}
