/*
 * Holds a cached response body with its ETag key, value and max age.
 */
package cache

data class EtagHolder(
	val etagKey: String,
	val cacheMaxAge: Int,
	val etagValue: String,
	val responseBody: String
)
