package app.tracking.events

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.pow

/**
 * Sends a GET to url with up to two attempts. The Boolean result is discarded, and every error is
 * swallowed.
 */
class PingUrlAction(private val url: String?) {
    suspend operator fun invoke() {
        try {
            // Check for null or empty URL
            if (url == null || url.isEmpty()) {
                // A null or empty url sends nothing.
                return
            }

            // Main functionality of Pinger
            withContext(Dispatchers.IO) {
                // Number of retry attempts
                var retryCount = 0

                // Declared outside the loop so the outer catch can still disconnect the last
                // opened connection.
                var urlConnection: HttpURLConnection? = null
                try {
                    val urlobj: URL = URL(url)

                    // Make sure a valid response is received
                    while (retryCount < NO_OF_CALL_ATTEMPTS) {
                        // Each attempt opens a new connection, and it is disconnected before the
                        // wait.
                        try {
                            // Open the connection
                            urlConnection = urlobj.openConnection() as HttpURLConnection

                            // Disable the keep-alive feature for the connection as it is not required now
                            urlConnection.addRequestProperty("Connection", "close")

                            // Set the web request method type
                            urlConnection.requestMethod = "GET"

                            // Connect and read the complete response of the request
                            urlConnection.connect()
                            // Only 200 counts as success. Any other status, such as 204, is
                            // treated as a failed attempt.
                            if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {

                                // If successfully loaded then clean up the stream and the connection
                                urlConnection.disconnect()
                                return@withContext true
                            }
                        } catch (e: Throwable) {
                            // exception caught
                        }

                        // Clean up the stream and the connection
                        urlConnection?.disconnect()

                        // Wait for the defined period and then try again
                        delay((TIME_BETWEEN_REQUESTS * (2.0.pow(retryCount))).toLong())

                        // Increment the count of attempts made
                        retryCount++
                    }

                    // In case the maximum attempts are finished without a valid response
                    // Clean up the stream and the connection
                    urlConnection?.disconnect()
                } catch (e: Throwable) {
                    // Reached for exceptions outside the per-attempt catch, such as a malformed
                    // url from URL(url).
                    urlConnection?.disconnect()
                }
                return@withContext false
            }
        } catch (e: Throwable) {
            // Failures of the ping are ignored
        }
    }

    /**
     * With two attempts the waits are 1000 ms then 2000 ms. The wait also follows the last
     * failure, so a failing ping spends about 3 s sleeping.
     */
    companion object {
        // Number of times the call should be repeated in case the response is not received
        private val NO_OF_CALL_ATTEMPTS: Int = 2

        // Interval in milliseconds between the consecutive requests
        private val TIME_BETWEEN_REQUESTS: Int = 1000
    }
}
