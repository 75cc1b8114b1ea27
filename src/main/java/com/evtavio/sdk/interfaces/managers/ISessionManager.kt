package com.evtavio.sdk.interfaces.managers

import android.content.Context

internal interface ISessionManager {
    fun requestSession(context: Context)
}
