package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import in.mellavo.crossword.go.DartSide;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookBridgeTest {

    @Test
    public void loginAsksGraphForTheUserAndLogoutEndsTheSession() throws Exception {
        DartSide dart = DartSide.start().ready();

        assertEquals(true, dart.call("facebook", "a", "login", "p", "public_profile,email"));
        DartSide.waitFor(() -> hasLogin(dart));

        // The login succeeds; no Graph server answers the /me request here, so Dart hears of an error.
        JSONObject login = loginMessage(dart);
        assertEquals(-1, login.getInt("success"));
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
