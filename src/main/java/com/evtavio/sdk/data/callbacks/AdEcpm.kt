package com.evtavio.sdk.data.callbacks

/**
 * Both fields are var, unlike the read-only ecpm and currency in EvtavioAdEcpm.
 */
class AdEcpm(var value: Float, var currency: String)
