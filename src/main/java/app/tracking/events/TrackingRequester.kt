package app.tracking.events

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.pow

object TrackingRequester {
    /**
     * Returns the response body on HTTP 200, or "" for a null or empty url, a failed open, or when
     * every attempt fails.
     */
    suspend fun fetchTrackingUrl(url: String?): String {
        // Check for null or empty URL
        if (url == "" || url == null) {
            // Return value to propagate an error
            return ""
        } else {
            // A malformed url throws here, before any of the catch blocks below, rather than
            // returning "".
            val urlobj = URL(url)
            // Number of retry attempts
            var retryCount = 0
            // Main functionality of Pinger
            return withContext(Dispatchers.IO) {
                // Initialize the connection
                var urlConnection: HttpURLConnection
                try {
                    // This connection serves the first attempt; each later attempt of the retry
                    // loop opens a fresh one.
                    urlConnection = urlobj.openConnection() as HttpURLConnection
                    // Disable the keep-alive feature for the connection as it is not required now
                    urlConnection.addRequestProperty("Connection", "close")
                } catch (e: Throwable) {
                    // A failure to open the connection returns "" at once, without retrying.
                    return@withContext ""
                }
                try {
                    // Make sure a valid response is received
                    while (retryCount < NO_OF_CALL_ATTEMPTS) {
                        // After failed attempt n the wait is 1000 * 2^n ms: 1, 2, 4, 8, then 16 s.
                        // Five failures wait 31 s in total before returning "".
                        try {
                            if (retryCount > 0) {
                                urlConnection.disconnect()
                                urlConnection = urlobj.openConnection() as HttpURLConnection
                                urlConnection.addRequestProperty("Connection", "close")
                            }
                            // Set the web request method type
                            urlConnection.requestMethod = "GET"

                            // Connect and read the complete response of the request
                            if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {

                                // Read the response
                                var resp: String
                                BufferedReader(
                                    InputStreamReader(
                                        urlConnection.inputStream
                                    )
                                ).use { bufferedReader ->
                                    val buffer = StringBuilder()
                                    // readLine strips line terminators, so the lines are joined
                                    // with no separator: "a\nb" becomes "ab".
                                    var line: String?
                                    while (bufferedReader.readLine().also { line = it } != null) {
                                        buffer.append(line)
                                    }
                                    resp = buffer.toString()
                                }

                                // If successfully loaded then clean up the stream and the connection
                                urlConnection.disconnect()

                                // Return value to propagate the data
                                return@withContext resp
                            }
                        } catch (e: Throwable) {
                            // exception caught
                        }

                        // Wait for the defined period and then try again
                        delay(TIME_BETWEEN_REQUESTS * (2.0.pow(retryCount.toDouble())).toLong())

                        // Increment the count of attempts made
                        retryCount++
                    }

                    // In case the maximum attempts are finished without a valid response
                    // Clean up the stream and the connection
                    urlConnection.disconnect()
                } catch (e: Throwable) {
                    // Errors thrown outside the per-attempt catch end the call with "";
                    // cancellation is rethrown.
                    urlConnection.disconnect()
                    if (e is CancellationException) throw e
                    return@withContext ""
                }

                return@withContext ""
            }
        }
    }

    /**
     * Total number of attempts, including the first.
     */
    private const val NO_OF_CALL_ATTEMPTS = 5

    /**
     * Base wait in milliseconds, doubled after each failed attempt.
     */
    private const val TIME_BETWEEN_REQUESTS = 1000
}
