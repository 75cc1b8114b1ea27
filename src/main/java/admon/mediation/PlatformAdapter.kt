/*
 * Answers UtilPlatform calls on Android: build number, time, device state, files, network requests
 * and logging. Most calls forward to DeviceInfo, FileManager or RemoteApi; build number and
 * background sync need the current activity from ActivityHolder, and time, number formatting and
 * log-level mapping are done here.
 */
package admon.mediation

import android.util.Log
import app.net2.DeviceInfo
import app.net2.FileManager
import app.net2.Logger2
import app.net2.RemoteApi
import app.net2.ResponseListener
import app.tracking.WorkManagerHelper
import java.util.Calendar
import java.util.Formatter
import java.util.Locale

/**
 * Concrete adapter bridging the core modules on the active device:
 *  - [ActivityHolder]
 *  - app.net2.DeviceInfo / FileManager / RemoteApi
 *  - app.tracking.WorkManagerHelper
 */
class PlatformAdapter : UtilPlatform {
    /**
     * Throws NullPointerException through !! when ActivityHolder has no activity, so call only
     * after one is set; the number is the installed package's versionCode.
     */
    override fun getBuildNumber(): Int {
        val activity = ActivityHolder.getInstance().activity!!
        return activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
    }

    override fun getTimestampNativeMs(): Long = Calendar.getInstance().timeInMillis
    override fun isIOS(): Boolean = false
    override fun isAndroid(): Boolean = true

    /**
     * TimeZone.getOffset(ms) gives the default zone's offset at this instant in milliseconds,
     * daylight saving included: a zone two hours east of UTC yields 7200000.
     */
    override fun getLocalTimeOffset(): Long {
        val cal = Calendar.getInstance()
        val ms = cal.timeInMillis
        val tz = cal.timeZone
        return tz.getOffset(ms).toLong()
    }

    /**
     * With no current activity the sync is skipped without error; cancelBackgroundSync below does
     * the same.
     */
    override fun scheduleBackgroundSync() {
        val activity = ActivityHolder.getInstance().activity
        if (activity != null) WorkManagerHelper.scheduleSync(activity)
    }

    override fun cancelBackgroundSync() {
        val activity = ActivityHolder.getInstance().activity
        if (activity != null) WorkManagerHelper.cancelSync(activity)
    }

    override fun isOnline(): Boolean = DeviceInfo.isOnline()
    override fun getBatteryPercentage(): Float = DeviceInfo.getBatteryPercentage()
    override fun getDeviceVolumePercentage(): Int = DeviceInfo.getDeviceVolumePercentage()
    override fun getNetworkConnectionSpeed(): Int = DeviceInfo.getNetworkConnectionSpeed()
    override fun isBatteryGettingCharged(): Boolean = DeviceInfo.isBatteryGettingCharged()
    override fun isAirplaneModeOn(): Boolean = DeviceInfo.isAirplaneModeOn()
    override fun getNetworkType(): String = DeviceInfo.getNetworkType()
    override fun getTotalMemory(): Long = DeviceInfo.getTotalMemory()
    override fun getAvailableMemory(): Long = DeviceInfo.getAvailableMemory()
    override fun getRemainingMemoryForApplication(): Long = DeviceInfo.getRemainingMemoryForApplication()
    override fun getMemoryUsedByApplication(): Long = DeviceInfo.getMemoryUsedByApplication()
    /**
     * Locale.US fixes the decimal point, so "%.2f" with 3.14159 gives "3.14" on every device; the
     * concatenation calls Formatter.toString to read the output before close.
     */
    override fun formatStringDouble(number: Double, format: String): String {
        val formatter = Formatter(Locale.US)
        formatter.format(format, number)
        val formatted = "" + formatter
        formatter.close()
        return formatted
    }

    override fun readFile(source: String): String = FileManager.readFile(source)
    override fun writeFile(destination: String, content: String) {
        FileManager.writeFile(destination, content)
    }

    /**
     * toMutableMap copies data into a new map, because RemoteApi.sendRequest takes a mutable one,
     * and the caller's map stays untouched.
     */
    override fun sendRequest(url: String, controller: String, action: String, data: Map<String, String>, userHashParams: String, callback: ResponseListener) {
        RemoteApi.sendRequest(url, controller, action, data.toMutableMap(), userHashParams, callback)
    }

    override fun downloadFile(source: String, callback: ResponseListener) {
        RemoteApi.downloadFile(source, callback)
    }

    /**
     * Each Logger2 level maps to the Log call of the same severity.
     */
    override fun log(logLevel: Logger2.LogLevel, tag: String, message: String) {
        when (logLevel) {
            Logger2.LogLevel.DEBUG -> Log.d(tag, message)
            Logger2.LogLevel.WARN -> Log.w(tag, message)
            Logger2.LogLevel.ERROR -> Log.e(tag, message)
        }
    }
}
