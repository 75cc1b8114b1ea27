/*
 * Holds a serializable event as String, Long and Int fields under short keys and a fixed serial
 * name, and can reduce itself to one colon-joined string for comparison.
 */
package app.tracking.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("in.mellavo.admon.util.tracking.model.TrackingEvent")
data class TrackingEvent(
    @SerialName("k") val k: String,
    @SerialName("p") val p: String,
    @SerialName("c") val c: String,
    @SerialName("o") val o: String,
    @SerialName("f") val f: String,
    @SerialName("g") val g: String,
    @SerialName("s") val s: String,
    @SerialName("b") val b: String,
    @SerialName("cc") val cc: Long,
    @SerialName("rid") val rid: String,
    @SerialName("t") val t: Int,
    @SerialName("co") val co: String = "",
    @SerialName("oid") val oid: String = ""
) {
    fun toComparisonString(): String {
        // Leaves out t and b, so two events that differ only in those fields give equal strings.
        return "$rid:$k:$p:$c:$o:$f:$g:$s:$co:$oid:$cc"
    }
}
