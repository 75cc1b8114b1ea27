package com.evtavio.sdk.data.models

/**
 * The views an ad plays with.
 */
abstract class AdConfiguration
