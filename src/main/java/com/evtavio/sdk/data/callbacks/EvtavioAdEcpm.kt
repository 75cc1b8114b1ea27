/*
 * Adds a read-only ecpm and currency string to EvtavioAd's adUnit and id.
 */
package com.evtavio.sdk.data.callbacks

class EvtavioAdEcpm(adUnit: String, id: String, val ecpm: Float, val currency: String) :
    EvtavioAd(adUnit, id)
