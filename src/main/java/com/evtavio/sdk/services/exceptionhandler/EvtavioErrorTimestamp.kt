/*
 * Current epoch milliseconds as text at each read, not creation time.
 */
package com.evtavio.sdk.services.exceptionhandler

val EvtavioError.timestamp: String get() = System.currentTimeMillis().toString()
