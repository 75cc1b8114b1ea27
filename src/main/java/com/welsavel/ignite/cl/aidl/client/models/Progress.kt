package com.welsavel.ignite.cl.aidl.client.models

/**
 * A progress report of a running task, handed to IResponseCallback.onProgress.
 */
abstract class Progress
