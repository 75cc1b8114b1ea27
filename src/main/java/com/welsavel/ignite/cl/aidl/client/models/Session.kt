package com.welsavel.ignite.cl.aidl.client.models

/**
 * The session the service grants after authorisation; its token goes with every request as
 * "clientToken".
 */
class Session(val token: String)
