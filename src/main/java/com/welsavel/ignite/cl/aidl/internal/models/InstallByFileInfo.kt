package com.welsavel.ignite.cl.aidl.internal.models

/**
 * The file an install by file started from, kept in the request metadata under the file's
 * content URI.
 */
class InstallByFileInfo(
    val initialFileUri: String,
    val packageName: String?,
)
