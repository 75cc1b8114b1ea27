/*
 * Downloads a cookie disclosure document from a URL through CookieInformationApi and decodes the
 * response body into a ConsentDisclosureObject for ConsentInfoSource callers.
 */
package app.consent

import app.cookie.CookieInformationApi
import kotlinx.serialization.json.Json
import app.json.JsonProvider
import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureObject
import kotlinx.serialization.serializer

internal class CookieInfoFetcher(
    private val cookieInformationApi: CookieInformationApi,
    private val json: Json
) : ConsentInfoSource {
    override fun fetchCookieInfo(cookieInfoURL: String): ConsentDisclosureObject {
        // A body that does not decode as the expected type makes decodeFromString throw, and the
        // exception reaches the caller.
        val response = cookieInformationApi.getCookiesInfo(cookieInfoURL)

        // Decoded with the shared Json instance
        return JsonProvider.json.decodeFromString(
            JsonProvider.json.serializersModule.serializer<ConsentDisclosureObject>(),
            response.body
        )
    }
}
