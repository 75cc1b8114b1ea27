/*
 * Keeps one lazily created, process-wide ActivityHolder whose four nullable fields hold the latest
 * Activity objects and an Activity class handed in through the companion setters. Each setter
 * writes straight into that shared instance, so a later call replaces the earlier value, and
 * readers see null until the matching setter has run.
 */
package admon.mediation

import android.app.Activity

//keeps a reference to any Activity
//Available values of {activity, activityClass, flutterActivity, lastAdActivity}
class ActivityHolder {
    companion object {
        @get:JvmName("instanceValue")
        val instance: ActivityHolder by lazy {
            ActivityHolder()
        }

        // Callers use both ActivityHolder.instance and ActivityHolder.getInstance().
        @JvmStatic
        fun getInstance(): ActivityHolder = instance

        fun setActivity(act: Activity) {
            instance.activity = act
        }

        fun setLastAdActivity(act: Activity) {
            instance.lastAdActivity = act
        }

        fun setFlutterActivity(act: Activity) {
            instance.flutterActivity = act
        }

        fun setActivityClass(actClass: Class<*>) {
            instance.activityClass = actClass
        }
    }

    var activity: Activity? = null
    var lastAdActivity: Activity? = null
    var flutterActivity: Activity? = null
    var activityClass: Class<*>? = null
}
