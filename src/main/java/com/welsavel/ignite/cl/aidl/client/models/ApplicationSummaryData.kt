package com.welsavel.ignite.cl.aidl.client.models

class ApplicationSummaryData(val applicationSummary: String)
