/*
 * Finds the package that provides a service for a fixed intent action, and exposes that lookup as
 * a static call.
 */
package json

import android.content.Context
import android.content.Intent

fun findServicePackage(context: Context): String? {
    val intent = Intent("com.welsavel.ignite.cl.IgniteRemoteService")

    val igniteServices = context.packageManager.queryIntentServices(intent, 0)

    // When several services match, only the first in the query result is used.
    return if (igniteServices.isNotEmpty()) {
        igniteServices.first()?.serviceInfo?.packageName
    } else {
        null
    }
}

/** findServicePackage in the object form that callers use (IgniteServiceLookup.findServicePackage(context)). */
object IgniteServiceLookup {
    /**
     * The qualified name calls the top-level function rather than this method itself.
     */
    @JvmStatic fun findServicePackage(context: Context): String? = json.findServicePackage(context)
}
