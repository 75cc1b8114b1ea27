package tech.jalvalor.cracklertbsdk

import app.lorvotro.Decryptor
import app.lorvotro.Encryptor
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * A bid and tracking server on this machine for the RTB tests: /bid answers with the response
 * set for the request's Ad-Format-Type (encrypted as the SDK expects), /vast/NAME serves the VAST
 * documents set, and every other path answers 200 and is recorded.
 */
class FakeAdServer : AutoCloseable {
    private val key = "YOUR_AES_128_KEY".toByteArray()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val bidRequests: MutableList<Pair<String, JSONObject>> = Collections.synchronizedList(mutableListOf())
    val hits: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val bids = mutableMapOf<String, Pair<Int, JSONObject?>>()
    val vast = mutableMapOf<String, String>()
    val base: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { ex ->
            val path = ex.requestURI.path
            if (path == "/bid") {
                val format = ex.requestHeaders.getFirst("Ad-Format-Type") ?: ""
                val body = ex.requestBody.readBytes()
                bidRequests.add(format to JSONObject(Decryptor.decryptToString(body, key)))
                val (code, response) = bids[format] ?: (204 to null)
                if (response == null) {
                    ex.sendResponseHeaders(code, -1)
                } else {
                    val bytes = Encryptor.encrypt(response.toString(), key)
                    ex.sendResponseHeaders(code, bytes.size.toLong())
                    ex.responseBody.write(bytes)
                }
            } else {
                hits.add(ex.requestURI.toString())
                val doc = vast[path.removePrefix("/vast/")]?.toByteArray()
                if (doc != null) {
                    ex.sendResponseHeaders(200, doc.size.toLong())
                    ex.responseBody.write(doc)
                } else {
                    ex.sendResponseHeaders(200, -1)
                }
                synchronized(this) { (this as Object).notifyAll() }
            }
            ex.close()
        }
        server.start()
    }

    /** Waits until a request for the path (with its query) has arrived. */
    fun awaitHit(pathAndQuery: String, seconds: Long = 60): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        synchronized(this) {
            while (pathAndQuery !in hits) {
                val left = end - System.currentTimeMillis()
                if (left <= 0) return false
                (this as Object).wait(left)
            }
        }
        return true
    }

    fun bidResponse(price: Double, adm: String, width: Int = 0, height: Int = 0, expSeconds: Int = 0) = JSONObject()
        .put("winner_price", price).put("winner_ad_markup", adm).put("winner_curr", "USD")
        .put("winner_demand_partner", "dsp").put("creative_width", width).put("creative_height", height)
        .put("click_url", "$base/click").put("imp_url", "$base/imp")
        .put("q1_url", "").put("q2_url", "").put("q3_url", "").put("q4_url", "")
        .put("exp_time", expSeconds).put("log_flag", 0).put("rwd_url", "")

    override fun close() = server.stop(0)

    companion object {
        fun await(latch: CountDownLatch, seconds: Long = 60, idle: () -> Unit): Boolean {
            val end = System.currentTimeMillis() + seconds * 1000
            while (System.currentTimeMillis() < end) {
                idle()
                if (latch.await(20, TimeUnit.MILLISECONDS)) return true
            }
            return false
        }
    }
}
