package com.evtavio.sdk.services.exceptionhandler

/**
 * The base of the SDK's concrete errors.
 */
abstract class BaseEvtavioError : EvtavioError()
