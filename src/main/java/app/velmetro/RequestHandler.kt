package app.velmetro

/**
 * Answers one request of the automation HTTP server: true when the posted data was applied.
 */
interface RequestHandler {
    fun handleRequest(uri: String, postData: String): Boolean
}
