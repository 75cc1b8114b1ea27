/*
 * Fetches ad bids for the banner, interstitial and rewarded formats through one shared encrypted
 * request path. Each method serializes its request with the configured Json instance and wraps it
 * in a JSONObject. It then passes that object, its format headers, and an Encryptor and Decryptor
 * built from the same key to ApiClient2.sendRequest. The returned code and status text are copied
 * into a new ApiResponse. Only on code 200 is the body parsed as a BidResponse, and a failed parse
 * leaves the body null.
 */
package app.lorvotro

import kotlinx.serialization.json.Json
import org.json.JSONObject
import tech.jalvalor.cracklertbsdk.bidmanager.data.request.BannerBidRequest
import tech.jalvalor.cracklertbsdk.bidmanager.data.request.InterstitialBidRequest
import tech.jalvalor.cracklertbsdk.bidmanager.data.request.RewardedBidRequest
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse

object BidApi {

    /**
     * Lenient, ignores unknown keys and writes default values, so request fields left at their
     * defaults still appear in the encoded JSON.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }

    /**
     * The same key bytes serve both encryption and decryption; AES through SecretKeySpec needs 16,
     * 24 or 32 bytes.
     */
    private val keyBytes = "YOUR_AES_128_KEY".toByteArray(Charsets.UTF_8)

    suspend fun fetchBannerBid(request: BannerBidRequest): ApiResponse{
        // The three methods differ only in the Ad-Format-Type value, which names the bid format to
        // the server.
        val header = mapOf("Connection" to "close","Ad-Format-Type" to "BANNER")
        val jsonRequest = JSONObject(json.encodeToString(BannerBidRequest.serializer(), request))
        val encryptor = Encryptor(keyBytes)
        val decryptor = Decryptor(keyBytes)
        val response = ApiClient2.sendRequest(header, jsonRequest,encryptor,decryptor)
        val res = ApiResponse(
            code = response.code,
            statusMsg = response.statusMsg,
            body = null
        )

        if (response.code == 200) {
            runCatching {
                // response.body is turned into text with toString, so a null body becomes the text
                // null, fails to parse, and leaves res.body null.
                res.body =  Json.decodeFromString(BidResponse.serializer(), response.body.toString())
            }
        }
        return res
    }

    suspend fun fetchInterstitialBid(request: InterstitialBidRequest): ApiResponse {
        val header = mapOf("Connection" to "close","Ad-Format-Type" to "INTERSTITIAL")
        val jsonRequest = JSONObject(json.encodeToString(InterstitialBidRequest.serializer(), request))
        val encryptor = Encryptor(keyBytes)
        val decryptor = Decryptor(keyBytes)
        val response = ApiClient2.sendRequest(header, jsonRequest, encryptor, decryptor)
        val res = ApiResponse(
            code = response.code,
            statusMsg = response.statusMsg,
            body = null
        )

        if (response.code == 200) {
           runCatching {
                res.body =  Json.decodeFromString(BidResponse.serializer(), response.body.toString())
            }
        }
        return res
    }

    suspend fun fetchRewardedBid(request: RewardedBidRequest): ApiResponse{
        val header = mapOf("Connection" to "close","Ad-Format-Type" to "REWARDED")
        val jsonRequest = JSONObject(json.encodeToString(RewardedBidRequest.serializer(), request))
        val encryptor = Encryptor(keyBytes)
        val decryptor = Decryptor(keyBytes)

        val response = ApiClient2.sendRequest(header, jsonRequest,encryptor,decryptor)
        val res = ApiResponse(
            code = response.code,
            statusMsg = response.statusMsg,
            body = null
        )

        if (response.code == 200) {
            runCatching {
                res.body =  Json.decodeFromString(BidResponse.serializer(), response.body.toString())
            }
        }
        return res
    }
}
