/*
 * Throwable with a message for decoding failures, labelled "DecodingError".
 */
package consent.error

class DecodingException(message: String) : Throwable(message) {
    val name = "DecodingError"
}
