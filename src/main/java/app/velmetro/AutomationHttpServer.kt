package app.velmetro

import fi.iki.elonen.NanoHTTPD
import java.util.HashMap
import app.net2.Logger2

/**
 * HTTP server that starts listening as soon as it is created and answers each
 * request with the result of [RequestHandler.handleRequest] as plain text.
 */
class AutomationHttpServer(port: Int, private val callback: RequestHandler) : NanoHTTPD("127.0.0.1", port) {
    /**
     * A start failure is only logged, and construction still completes.
     */
    init {
        try {
            start()
        } catch (e: Exception) {
            Logger2.d("Automation:", "httpServer: error while starting the server $e")
        }
    }

    override fun serve(session: IHTTPSession): Response {
        val uri = session.uri
        Logger2.d("Automation:", "httpServer: uri = $uri")
        val postMap: MutableMap<String, String> = HashMap()

        var responseBoolean = false
        try {
            session.parseBody(postMap)
            // A missing postData field is passed on as an empty string.
            val postData = postMap["postData"] ?: ""
            Logger2.d("Automation:", "httpServer: postData = $postData")
            responseBoolean = callback.handleRequest(uri, postData)
        } catch (e: Exception) {
            // Any parse or handler exception leaves the response as false.
            Logger2.d("Automation:", "error while parsing uri = $uri error = $e")
        }
        // The body is always "true" or "false".
        return newFixedLengthResponse(responseBoolean.toString())
    }
}
