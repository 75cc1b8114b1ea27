/*
 * Throwable labelled "GVLError" that passes its message and optional cause on.
 */
package consent.error

class GvlException(override val message: String, e: Throwable? = null) : Throwable(message, e) {
    val name = "GVLError"
}
