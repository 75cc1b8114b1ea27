package com.welsavel.ignite.cl.aidl.client.models

/**
 * The successful result of a request, handed to IResponseCallback.onSuccess.
 */
abstract class Response
