package calratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;

import in.mellavo.crossword.go.DartSide;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalraTroTest {

    @Test
    public void messagesQueuedBeforeDartIsReadyGoOutAfterTheReadyCall() throws Exception {
        DartSide dart = DartSide.start();
        assertTrue(dart.messages.isEmpty());

        assertEquals(JSONObject.NULL, dart.call("dartChannelInitialized"));

        assertEquals(1, dart.messages("psUtil", "onResume").size());
        JSONObject blocking = dart.messages("native", "blockingCalls").get(0);
        assertEquals(36, blocking.getString("advertiserId").length());
    }

    @Test
    public void customViewOpensTheHostActivityOnTheSameEngine() throws Exception {
        DartSide dart = DartSide.start().ready();

        assertEquals(JSONObject.NULL, dart.call("initializeCustomView"));

        Intent started = shadowOf(dart.controller.get()).getNextStartedActivity();
        assertEquals(FlutterHostActivity.class.getName(), started.getComponent().getClassName());
        FlutterHostActivity host = Robolectric.buildActivity(FlutterHostActivity.class, started).setup().get();
        DartSide.settle();
        assertSame(dart.controller.get().getFlutterEngine(), host.getFlutterEngine());
        assertTrue(FlutterHostActivity.resumed);
    }

    @Test
    public void psutilAnswersDeviceQueriesAndNullForUnknownActions() throws Exception {
        DartSide dart = DartSide.start().ready();

        assertEquals(Build.MODEL, dart.call("psutil", "a", "getDeviceModel"));
        assertEquals("true", dart.call("psutil", "a", "isOnline"));
        assertEquals(JSONObject.NULL, dart.call("psutil", "a", "noSuchAction"));
        assertSame(DartSide.NOT_IMPLEMENTED, dart.call("noSuchMethod"));
        shadowOf(dart.controller.get().getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 73);
        assertEquals(73, dart.call("getBatteryLevel"));
        dart.call("showNativeToast", "msg", "No connection");
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackingFromDartComesBackPackedWithDefaults() throws Exception {
        DartSide dart = DartSide.start().ready();

        assertEquals(1, dart.call("sendTrackingFlutter", "k", "level", "p", "end", "c", "a:b", "o", "", "f", "", "g", ""));

        // s and app default to "", co to "1"; ':' inside a field becomes '-'.
        boolean packed = false;
        for (JSONObject tracking : dart.messages("psUtil", "tracking")) {
            packed |= tracking.getString("data").equals("level:end:a-b:::::1:");
        }
        assertTrue(packed);
        assertEquals(1, dart.call("logFlutterException", "e", "boom", "s", "#0 Main.run (package:x/main.dart:12:3)"));
    }

    @Test
    public void installedSisterGamesAreAnsweredWithTheirGameIdsAndUrlsOpen() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "in.example.tripcross";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        DartSide dart = DartSide.start().ready();

        Object ids = dart.call("getInstalledApps", "bundleIds", "in.example.wordtrip,in.example.tripcross", "gameIds", "9,11");

        assertEquals("[\"11\"]", ((JSONArray) ids).toString());
        dart.call("launchUrl", "url", "https://help.example/faq");
        Intent view = shadowOf(dart.controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://help.example/faq"), view.getData());
    }
}
