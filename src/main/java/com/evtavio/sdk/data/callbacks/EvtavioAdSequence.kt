package com.evtavio.sdk.data.callbacks

/**
 * Groups several ad ids under one adUnit and does not extend EvtavioAd.
 */
open class EvtavioAdSequence(val adUnit: String, val ids: List<String>, val duration: Float)
