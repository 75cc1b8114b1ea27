package com.welsavel.ignite.cl.aidl.client.models

class ApplicationPackageListData(val packages: List<Application>)
