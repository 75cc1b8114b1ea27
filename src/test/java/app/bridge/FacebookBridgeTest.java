package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import in.mellavo.crossword.go.DartSide;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookBridgeTest {
    private HttpServer graph;

    @After
    public void stopGraph() {
        System.clearProperty("facebook.graph.server");
        if (graph != null) {
            graph.stop(0);
        }
    }

    @Test
    public void loginAsksGraphForTheUserAndLogoutEndsTheSession() throws Exception {
        graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        graph.createContext("/me", exchange -> {
            byte[] me = "{\"id\":\"1001\",\"name\":\"Ann Lee\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, me.length);
            exchange.getResponseBody().write(me);
            exchange.close();
        });
        graph.start();
        System.setProperty("facebook.graph.server", "http://127.0.0.1:" + graph.getAddress().getPort() + "/");
        DartSide dart = DartSide.start().ready();

        assertEquals(true, dart.call("facebook", "a", "login", "p", "public_profile,email"));
        DartSide.waitFor(() -> hasLogin(dart));

        JSONObject login = loginMessage(dart);
        assertEquals(0, login.getInt("success"));
        assertEquals("1001", login.getString("id"));
        assertEquals("Ann Lee", login.getString("name"));
        assertEquals(true, dart.call("facebook", "a", "isLoggedIn"));
        assertEquals(true, dart.call("facebook", "a", "logout"));
        assertEquals(false, dart.call("facebook", "a", "isLoggedIn"));
        assertEquals(false, dart.call("facebook", "a", "noSuchAction"));
    }

    private static boolean hasLogin(DartSide dart) {
        return loginMessage(dart) != null;
    }

    private static JSONObject loginMessage(DartSide dart) {
        for (JSONObject message : dart.messages) {
            if ("facebook".equals(message.optString("route")) && "login".equals(message.optString("type"))) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void revenueEventNeedsANumber() {
        DartSide dart = DartSide.start().ready();

        assertEquals(true, dart.call("facebook", "a", "facebookRevenueEvent", "eventName", "purchase", "rev", "1.99"));
        assertFalse(dart.call("facebook", "a", "facebookRevenueEvent", "eventName", "purchase", "rev", "n/a") instanceof Boolean);
    }
}
