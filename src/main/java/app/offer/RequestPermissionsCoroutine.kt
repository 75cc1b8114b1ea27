/*
 * Reads a JSON array of permission names into a list and asks the system for them through the
 * controller's activity, tagged with requestCode.
 */
package app.offer

import androidx.core.app.ActivityCompat
import org.json.JSONArray

fun BaseViewController.requestPermissions(
    permissionsJson: String,
    requestCode: Int
) {
    val jsonArray = JSONArray(permissionsJson)
    val permissions = mutableListOf<String>()
    for (i in 0 until jsonArray.length()) {
        permissions.add(jsonArray.getString(i))
    }
    ActivityCompat.requestPermissions(
        activity,
        permissions.toTypedArray(),
        requestCode
    )
}
