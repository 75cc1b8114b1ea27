/*
 * Throwable with a message for encoding failures, labelled "EncodingError".
 */
package consent.error

class EncodingException(message: String) : Throwable(message) {
    val name = "EncodingError"
}
