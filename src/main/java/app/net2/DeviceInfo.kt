/*
 * Reads device state from Android system services and returns plain values: RAM sizes, battery
 * level and charging, media volume, network type and bandwidth, screen size and airplane mode.
 * Sizes in megabytes come from dividing bytes by 1048576. Every method except
 * getRemainingMemoryForApplication takes its Context from ActivityHolder.instance.activity with
 * !!, so calling one while no activity is held throws NullPointerException. The methods share no
 * state, and each queries its service afresh on every call.
 */
package app.net2

import admon.mediation.ActivityHolder
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context.ACTIVITY_SERVICE
import android.content.Context.AUDIO_SERVICE
import android.content.Context.CONNECTIVITY_SERVICE
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.os.BatteryManager
import android.provider.Settings
import android.util.DisplayMetrics
import kotlin.math.sqrt

object DeviceInfo {

    //    Available memory in megabytes
    fun getAvailableMemory(): Long {
        val activity = ActivityHolder.instance.activity!!
        val activityManager = activity.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)

        // Integer division truncates, e.g. 3221225472 bytes gives 3072.
        val availableMegs = memoryInfo.availMem / 1048576L
        return availableMegs
    }

    //give the percentage of remaining battery percentage
    fun getBatteryPercentage(): Float {
        var batteryPercentage: Float
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val includeContext = ActivityHolder.instance.activity!!
        // Passing a null receiver returns the current sticky battery intent without registering
        // anything. A null result makes the next line return 0.
        val batteryStatus = includeContext.registerReceiver(null, ifilter)
        val level: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: return 0F
        val scale: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Level is scaled by its own maximum, e.g. level 45 with scale 100 gives 45.0, and level
        // 90 with scale 200 also gives 45.0.
        batteryPercentage = level / scale.toFloat() * 100
        return batteryPercentage
    }

    //give the percentage value of the volume of device
    fun getDeviceVolumePercentage(): Int {
        val context = ActivityHolder.instance.activity!!
        var streamVolumePercentage: Int
        val androidAudioManager = context.getSystemService(AUDIO_SERVICE) as AudioManager
        val maxVolume = androidAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val currentVolume = androidAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // Multiplying before dividing keeps integer precision: 7 of 15 gives 700 / 15 = 46,
        // whereas 7 / 15 * 100 would be 0.
        streamVolumePercentage = 100 * currentVolume / maxVolume
        return streamVolumePercentage
    }

    //we get used memory of device in megabyte from total memory minus available remaining
    fun getMemoryUsedByApplication(): Long {
        val context = ActivityHolder.instance.activity!!
        val actManager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        actManager.getMemoryInfo(memInfo)
        // This is device-wide RAM in use, total minus available, not memory of this process alone.
        val usedMemory = (memInfo.totalMem - memInfo.availMem) / 1048576L //for Mega byte
        return usedMemory
    }

    //give speed of internet connection in Mbps
    @SuppressLint("ServiceCast")
    fun getNetworkConnectionSpeed(): Int {
        var internetSpeedInMbps = 0
        val context = ActivityHolder.instance.activity!!
        val cm = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetwork
        val caps = cm.getNetworkCapabilities(activeNetwork)
        // With no active network or no capabilities the result stays 0, the same as a link slower
        // than 1000 kbps.
        if (caps != null) {
            val isInternetConnected = caps.hasCapability(NET_CAPABILITY_INTERNET)
            if (isInternetConnected) {
                val downSpeed = caps.linkDownstreamBandwidthKbps

                // Truncates, e.g. 5500 kbps gives 5.
                internetSpeedInMbps = downSpeed / 1000
            }
        }
        return internetSpeedInMbps
    }

    //	Network Type is	Wifi or Cellular or not connected to Internet
    @SuppressLint("ServiceCast")
    fun getNetworkType(): String {
        val context = ActivityHolder.instance.activity!!
        val connectivityManager =
            context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCapabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (networkCapabilities != null) {
            // Wi-Fi is checked first, so a network with both transports reports "wifi". A network
            // with neither falls through to "no_internet".
            val isWifi = networkCapabilities.hasTransport(TRANSPORT_WIFI)
            val isCellular = networkCapabilities.hasTransport(TRANSPORT_CELLULAR)
            if (isWifi) return "wifi"
            if (isCellular) return "mobile_data"
        }
        return "no_internet"
    }

    //get the remaining memory usage in application
    fun getRemainingMemoryForApplication(): Long {
        val runTime = Runtime.getRuntime()
        // This is the byte count of one megabyte, used as the divisor below.
        val remainingMemoryInMb = 1048576L
        val maxMemory = runTime.maxMemory() / remainingMemoryInMb
        val usedMemory = runTime.totalMemory() / remainingMemoryInMb
        val freeMemory = runTime.freeMemory() / remainingMemoryInMb
        // Heap limit minus heap reserved plus its free part. E.g. max 256, total 64 and free 20
        // give 212. Each term is truncated before subtracting.
        val availableMemory = maxMemory - usedMemory + freeMemory
        return availableMemory
    }

    //	get the height of screen in pixel
    fun getScreenHeight(): Int {
        val context = ActivityHolder.instance.activity!!
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        return displayMetrics.heightPixels
    }

    //	get the width of screen in pixel
    fun getScreenWidth(): Int {
        val context = ActivityHolder.instance.activity!!
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        return displayMetrics.widthPixels
    }

    //	Total Memory of RAM in megabyte
    @SuppressLint("ServiceCast")
    fun getTotalMemory(): Long {
        val activity = ActivityHolder.instance.activity!!
        val activityManager = activity.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        val totalMegs = memoryInfo.totalMem / 1048576L
        return totalMegs
    }

    //	Is	Airplane	Mode	On
    fun isAirplaneModeOn(): Boolean {
        // A missing setting defaults to 0, and any nonzero value counts as on.
        return Settings.Global.getInt(
            ActivityHolder.instance.activity!!.contentResolver,
            Settings.Global.AIRPLANE_MODE_ON,
            0
        ) != 0
    }

    //	Is	Battery	Getting	Charged
    fun isBatteryGettingCharged(): Boolean {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val includeContext = ActivityHolder.instance.activity!!
        val batteryStatus = includeContext.registerReceiver(null, ifilter) ?: return false
        val status: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        // A full battery also counts, so this is true whenever the status is charging or full. A
        // missing sticky intent gives false.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
    }

    //Is Device	Online	or Not
    @SuppressLint("ServiceCast")
    fun isOnline(): Boolean {
        val conMgr: ConnectivityManager = ActivityHolder.instance.activity!!.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only checks that an active network exists, without testing its internet capability as
        // getNetworkConnectionSpeed does.
        return conMgr.activeNetwork != null
    }

    //Device is Tablet or Not
    fun isTablet(): Boolean {
        val displayMetrics = DisplayMetrics()
        // Unlike the screen-size getters, which read resources.displayMetrics, this fills fresh
        // metrics from the default display of the window manager. The 7-inch diagonal threshold is
        // inclusive.
        ActivityHolder.instance.activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // width and height in inches from the density, then the diagonal
        val widthInches = displayMetrics.widthPixels / displayMetrics.densityDpi.toFloat()
        val heightInches = displayMetrics.heightPixels / displayMetrics.densityDpi.toFloat()
        // Fractional inches, e.g. 1200x1920 at 320 dpi gives 3.75 and 6, and sqrt(50.06) is about
        // 7.08, so a tablet.
        return sqrt((widthInches * widthInches + heightInches * heightInches).toDouble()) >= 7.0
    }
}
