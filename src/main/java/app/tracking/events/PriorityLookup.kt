/*
 * Gives each media file the integer the map holds for its type.
 */
package app.tracking.events

import tech.jalvalor.cracklertbsdk.vast.MediaFile

class PriorityLookup(private val priorityMap: Map<String, Int>) : (MediaFile) -> Int {
    override fun invoke(mediaFile: MediaFile) : Int {
        // A type that is not in the map gets Int.MAX_VALUE.
        return priorityMap[mediaFile.type] ?: Int.MAX_VALUE
    }
}
