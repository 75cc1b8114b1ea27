/*
 * Runs when this app's own package is replaced, and only if a stored flag says the update came
 * through the SL path; it then clears that flag and schedules the update job.
 */
package com.welsavel.ignite.cl.aidl.jobs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.update.AppUpdateJobScheduler
import json.SdkPreferences

class AppUpdaterJobReceiver : BroadcastReceiver() {
    
    companion object {
        private const val TAG = "AppUpdaterJobReceiver"
    }
    
    override fun onReceive(context: Context?, intent: Intent) {
        if (context != null && Intent.ACTION_MY_PACKAGE_REPLACED == intent.action) {
            val preferences = SdkPreferences(context)
            val isUpdatedUsingSl = preferences.isUpdatedUsingSl
            Log.d(TAG, "App Updated Using SL = $isUpdatedUsingSl")

            if (isUpdatedUsingSl) {
                // The flag is cleared before scheduling, so a later replacement without the flag
                // set schedules nothing.
                preferences.isUpdatedUsingSl = false
                AppUpdateJobScheduler.scheduleAppUpdate(context)
            }
        }
    }
}
