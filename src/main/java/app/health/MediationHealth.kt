/*
 * Logs and reports mediation setup steps: the ad units computed for each placement, and
 * initialization and integration status for each ad type.
 */
package app.health

import admon.mediation.AdmonMediation
import app.net2.Logger2

object MediationHealth {

	fun checkAdUnitsComputed(placementName: String, adUnitId: String) {
		Logger2.d("Health: Mediation:", "AdUnitsComputed: $placementName adUnit - $adUnitId")
		AdmonMediation.getInstance().mediation.trackHealth("mediation_adunits", placementName, adUnitId, "", "")
	}

	/**
	 * The list overload leaves a trailing separator, for example ["x", "y"] gives "x@y@", and an
	 * empty list sends an empty string. The single-id overload sends its id unchanged.
	 */
	fun checkAdUnitsComputed(placementName: String, adUnitIds: List<String>) {
		Logger2.d("Health: Mediation:", "AdUnitsComputed: $placementName adUnit - $adUnitIds")
		// Each ad unit id is followed by an "@" separator
		val units = StringBuilder()
		for (str in adUnitIds) {
			units.append(str).append("@")
		}
		AdmonMediation.getInstance().mediation.trackHealth("mediation_adunits", placementName, units.toString(), "", "")
	}

	fun checkInitialization(adType: String) {
		Logger2.d("Health: Mediation:", "Initialization: $adType")
		// Goes through trackAd with "health" as its first argument instead of through trackHealth,
		// and takes six fields rather than five.
		AdmonMediation.getInstance().mediation.trackAd("health", "mediation_init", adType, "", "", "")
	}

	fun checkIntegration(adType: String, integrationStatus: Boolean) {
		Logger2.d("Health: Mediation:", "Integration: $adType integrationStatus - $integrationStatus")
		AdmonMediation.getInstance().mediation.trackHealth("mediation_integration", adType, "" + integrationStatus, "", "")
	}

}
