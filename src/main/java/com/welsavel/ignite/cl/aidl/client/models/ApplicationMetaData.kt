package com.welsavel.ignite.cl.aidl.client.models

class ApplicationMetaData(val applicationMetadata: String)
