package image

import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import java.net.InetSocketAddress

class ImageFetcherTest {
    @Test
    fun downloadsTheImageBytes() {
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/logo.svg") { exchange ->
            val body = "<svg/>".toByteArray()
            exchange.responseHeaders.add("Content-Type", "image/svg+xml")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val response = ImageFetcher().getImage("http://localhost:${server.address.port}/logo.svg")
            assertArrayEquals("<svg/>".toByteArray(), response.payload)
        } finally {
            server.stop(0)
        }
    }
}
