/*
 * Caches the system WebView default user agent for the whole process on the first call.
 */
package com.evtavio.sdk.services

import android.content.Context
import android.webkit.WebSettings
import com.evtavio.sdk.interfaces.utility.IAMDebug

class WebUserAgentProvider {
    companion object {
        private var cachedUserAgent: String? = null
        fun getWebUserAgent(context: Context, amDebug: IAMDebug): String {
            if (cachedUserAgent == null) {
                // After a failed lookup the empty string is cached, so the lookup is not retried.
                cachedUserAgent = try {
                    WebSettings.getDefaultUserAgent(context)
                } catch (e: Exception) {
                    amDebug.log("Failed to get default user agent: ${e.message}")
                    ""
                }
            }
            return cachedUserAgent!!
        }
    }
}
