package com.evtavio.sdk.managers

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.evtavio.sdk.interfaces.managers.IClickthroughManager

/**
 * Opens an ad's link in the browser and tells the listeners which ad unit was tapped.
 */
class ClickthroughManager : IClickthroughManager {
    override var onClickthroughPerformed: MutableList<(String) -> Unit> = mutableListOf()

    fun performClickthrough(context: Context, url: String, adUnitId: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (_: Exception) {
        }
        onClickthroughPerformed.toList().forEach { it(adUnitId) }
    }
}
