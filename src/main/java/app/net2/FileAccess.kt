/*
 * Forwards file access to the mediation platform: reads run on the caller's thread, while writes
 * go to the IO scope and return at once.
 */
package app.net2

import admon.mediation.AdmonMediation

object FileAccess {

    fun readFile(source: String): String {
        return AdmonMediation.getInstance().utilPlatform.readFile(source)
    }

    fun writeFile(destination: String, content: String) {
        TaskScheduler.launchIO {
            AdmonMediation.getInstance().utilPlatform.writeFile(destination, content)
        }
    }
}
