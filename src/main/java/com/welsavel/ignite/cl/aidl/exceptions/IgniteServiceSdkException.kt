package com.welsavel.ignite.cl.aidl.exceptions

class IgniteServiceSdkException(message: String) : Exception(message)
