package com.welsavel.ignite.cl.aidl.client.models

class ApplicationListData(val applications: List<Application>)
