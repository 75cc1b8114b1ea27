package app.lorvotro

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tech.jalvalor.cracklertbsdk.bidmanager.data.impressions.RewardedImpression
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.App
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Device
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.GeoCountry
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.Regulation
import tech.jalvalor.cracklertbsdk.bidmanager.data.info.User
import tech.jalvalor.cracklertbsdk.bidmanager.data.request.RewardedBidRequest
import tech.jalvalor.cracklertbsdk.bidmanager.data.response.BidResponse

/**
 * The bid transport against a bid server on this machine: the request goes out encrypted and
 * gzipped, the answer comes back the same way and is read as a BidResponse.
 */
@RunWith(RobolectricTestRunner::class)
class BidApiTest {
    private val key = "YOUR_AES_128_KEY".toByteArray()
    private lateinit var server: HttpServer
    private var received: JSONObject? = null
    private var formatHeader: String? = null
    private var answerCode = 200

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/bid") { exchange ->
            formatHeader = exchange.requestHeaders.getFirst("Ad-Format-Type")
            received = JSONObject(Decryptor.decryptToString(exchange.requestBody.readBytes(), key))
            val bid = JSONObject(mapOf(
                "winner_price" to 1.25, "winner_ad_markup" to "<VAST/>", "winner_curr" to "USD",
                "winner_demand_partner" to "dsp", "creative_width" to 320, "creative_height" to 480,
                "click_url" to "", "imp_url" to "", "q1_url" to "", "q2_url" to "", "q3_url" to "",
                "q4_url" to "", "exp_time" to 300, "log_flag" to 0, "rwd_url" to ""
            ))
            val answer = Encryptor.encrypt(bid.toString(), key)
            exchange.sendResponseHeaders(answerCode, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
        System.setProperty("cracklertb.server", "http://127.0.0.1:${server.address.port}")
    }

    @After
    fun tearDown() {
        System.clearProperty("cracklertb.server")
        server.stop(0)
    }

    private val request = RewardedBidRequest(
        device = Device("ua", 0, 0, 1, "android", "15", "make", "model", 1920, 1080, 400, 1, "", "ifa", GeoCountry("DE"), "en", ""),
        user = User("session", "tc-string"),
        imp = RewardedImpression("placement-1", 0.5),
        app = App("app-id"),
        tmax = 1000,
        cur = "USD",
        regs = Regulation(0, 1, "", ""),
    )

    @Test
    fun rewardedBidTravelsEncryptedAndComesBackAsABidResponse() = runBlocking {
        val response = BidApi.fetchRewardedBid(request)

        assertEquals("REWARDED", formatHeader)
        assertEquals("placement-1", received!!.getJSONObject("imp").getString("placementId"))
        assertEquals(200, response.code)
        val bid = response.body as BidResponse
        assertEquals(1.25, bid.price, 0.0)
        assertEquals("<VAST/>", bid.adm)
    }

    @Test
    fun otherStatusLeavesTheBodyEmpty() = runBlocking {
        answerCode = 500
        val response = BidApi.fetchRewardedBid(request)
        assertEquals(500, response.code)
        assertNull(response.body)
    }
}
