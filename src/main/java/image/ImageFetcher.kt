package image

import java.net.HttpURLConnection
import java.net.URL

class ImageFetcher : ImageLoader {

    /**
     * Downloads the image at the given url
     * @param imageUrl url of image to download
     * @return the response body and headers
     */
    override fun getImage(imageUrl: String): HttpResponse {
        with(URL(imageUrl).openConnection() as HttpURLConnection) {
            requestMethod = "GET"
            // Only reads are capped at 10 seconds; connecting uses the connection's default
            // timeout.
            readTimeout = READ_TIMEOUT_MS

            return readResponse(this)
        }
    }

    private fun readResponse(connection: HttpURLConnection): HttpResponse {
        return try {
            connection.connect()
            val responseHeaders = connection.headerFields

            // Read response body
            val responseContent = connection.inputStream.readBytes()
            HttpResponse(responseContent, responseHeaders)
        } finally {
            // Cleanup failures are swallowed so they never replace an exception thrown while
            // reading the body.
            runCatching { connection.inputStream.close() }
            runCatching { connection.disconnect() }
        }
    }

    companion object {
        private const val READ_TIMEOUT_MS = 10000
    }
}
