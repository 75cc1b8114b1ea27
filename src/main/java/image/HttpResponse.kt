/*
 * Pairs a response body with its headers; isSVG compares only the first "content-type" value,
 * exactly.
 */
package image

class HttpResponse(val payload: ByteArray, val headers: Map<String, List<String>>) {
    fun isSVG(): Boolean {
        val contentTypeHeader = headers["content-type"]?.firstOrNull() ?: return false
        return contentTypeHeader == "image/svg+xml"
    }
}
