package com.evtavio.sdk.data.callbacks

/**
 * Open so that EvtavioAdData and EvtavioAdEcpm can share adUnit and id.
 */
open class EvtavioAd(val adUnit: String, val id: String)
