/*
 * Keys a MediaFile by its type's priority from the given map; types not in the map get
 * Int.MAX_VALUE.
 */
package app.tracking.events

import tech.jalvalor.cracklertbsdk.vast.MediaFile

private class PriorityKeySelector(val priorities: Map<String, Int>) :
    (MediaFile) -> Any? {
    override fun invoke(mediaFile: MediaFile): Any? {
        return priorities.getOrElse(mediaFile.type) { Int.MAX_VALUE }
    }
}
