/*
 * Reports whether the app holds the FOREGROUND_SERVICE permission by comparing
 * ContextCompat.checkSelfPermission's result with PERMISSION_GRANTED, so any other result reads as
 * false.
 */
package com.evtavio.sdk.utility

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.evtavio.sdk.interfaces.utility.IPermissionUtility

/**
 * Checks for runtime permissions.
 */
class PermissionUtility : IPermissionUtility {

    private val backgroundPermission = Manifest.permission.FOREGROUND_SERVICE

    override fun hasBackgroundPermission(context: Context): Boolean = ContextCompat.checkSelfPermission(
        context,
        backgroundPermission
    ) == PackageManager.PERMISSION_GRANTED
}
