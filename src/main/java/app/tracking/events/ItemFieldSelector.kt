/*
 * A file-private lambda that returns each MediaFile's bitrate as its key.
 */
package app.tracking.events

import tech.jalvalor.cracklertbsdk.vast.MediaFile

private val ItemFieldSelector: (MediaFile) -> Any? = { it.bitrate }
