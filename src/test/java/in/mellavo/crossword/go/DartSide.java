package in.mellavo.crossword.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import calratro.CalraTro;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.StringCodec;

/**
 * For tests: starts MainActivity as Android would and plays the Dart side of CalraTro's channels.
 */
public final class DartSide {
    public static final Object NOT_IMPLEMENTED = "notImplemented";
    public static final Object NO_REPLY = "no reply";

    public final ActivityController<MainActivity> controller;
    public final DartExecutor dart;
    /** The JSON messages the native side sent on "in.mellavo.flutter.message", in order. */
    public final List<JSONObject> messages = new ArrayList<>();
    /** Every message sent on "in.mellavo.flutter.message", as text. */
    public final List<String> texts = new ArrayList<>();

    private DartSide() {
        // A new process starts with Dart not ready and nothing queued, and without the servers that another test
        // class pointed the ad SDK at (the suite runs in one JVM).
        CalraTro.setChannelsInitialized(false);
        CalraTro.pendingQueue = null;
        for (String setting : new String[] {"admon.config.server", "admon.tracking.server", "admon.adunits.server"}) {
            System.clearProperty(setting);
        }
        controller = Robolectric.buildActivity(MainActivity.class);
        controller.create();
        dart = controller.get().getFlutterEngine().getDartExecutor();
        dart.setDartEnd((channel, message, reply) -> {
            if (channel.equals("in.mellavo.flutter.message")) {
                String text = StringCodec.INSTANCE.decodeMessage(message);
                texts.add(text);
                try {
                    messages.add(new JSONObject(text));
                } catch (Exception notJson) {
                    // Some callbacks send plain or empty text.
                }
            }
            if (reply != null) {
                reply.reply(null);
            }
        });
        controller.start().postCreate(null).resume().visible();
        settle();
    }

    public static DartSide start() {
        return new DartSide();
    }

    /**
     * Starts the app and, as Dart does, its ads: the ready call, then the session info with the player's consent;
     * returns once the ad SDK has started.
     */
    public static DartSide startAds() {
        DartSide dart = start().ready();
        dart.call("adsManager", "action", "updateSessionInfo", "d", "{\"hasConsent\":true,\"syncId\":\"sync-1\"}");
        if (!waitFor(() -> admon.mediation.AdmonMediation.Companion.getInstance().isInitialized())) {
            throw new AssertionError("the ad SDK did not start");
        }
        return dart;
    }

    /** Dart's ready call; the queued messages then go out one per 200 ms. */
    public DartSide ready() {
        call("dartChannelInitialized");
        return this;
    }

    /** Calls a method with arguments given as key, value pairs and returns the reply's result. */
    public Object call(String method, Object... keyValues) {
        Object[] answer = send(method, keyValues);
        settle();
        return answer[0];
    }

    /** Sends a call without running anything after it; the reply's result lands in the array. */
    public Object[] send(String method, Object... keyValues) {
        try {
            JSONObject args = null;
            if (keyValues.length > 0) {
                args = new JSONObject();
                for (int i = 0; i < keyValues.length; i += 2) {
                    args.put((String) keyValues[i], keyValues[i + 1]);
                }
            }
            JSONObject call = new JSONObject();
            call.put("method", method);
            call.put("args", args == null ? JSONObject.NULL : args);
            Object[] answer = {NO_REPLY};
            dart.handleMessageFromDart("in.mellavo.flutter.method", StringCodec.INSTANCE.encodeMessage(call.toString()), reply -> {
                if (reply == null) {
                    answer[0] = NOT_IMPLEMENTED;
                } else {
                    try {
                        JSONArray envelope = new JSONArray(StringCodec.INSTANCE.decodeMessage(reply));
                        answer[0] = envelope.length() == 1 ? envelope.get(0) : envelope;
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            });
            return answer;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The messages sent so far with this route and action. */
    public List<JSONObject> messages(String route, String action) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : messages) {
            if (route.equals(message.optString("route")) && action.equals(message.optString("action"))) {
                found.add(message);
            }
        }
        return found;
    }

    /** The last message sent so far that holds this key (found by content: background messages may come after it). */
    public JSONObject lastWith(String key) {
        JSONObject found = null;
        for (JSONObject message : messages) {
            if (message.has(key)) {
                found = message;
            }
        }
        return found;
    }

    /**
     * Dart shows the interstitial, each time once it is available and until it is dismissed, until the condition holds
     * or it was shown the given number of times.
     */
    public void showInterstitialsUntil(int times, java.util.function.BooleanSupplier condition) {
        for (int shown = 1; shown <= times && !condition.getAsBoolean(); shown++) {
            int dismissed = shown;
            assertTrue(waitFor(() -> Boolean.TRUE.equals(call("adsManager", "action", "isInterstitialAvailable"))));
            assertEquals(true, call("adsManager", "action", "showInterstitial"));
            assertTrue(waitFor(() -> messages("mediation", "interstitialAdDismiss").size() == dismissed));
        }
    }

    /** Settles until the condition holds, for at most a minute of background work (a loaded machine is slow). */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            if (condition.getAsBoolean()) return true;
            settle();
        }
        return condition.getAsBoolean();
    }

    /** Writes a file of the game's Flutter side, as Dart saves it: app_flutter/flutter-NAME. */
    public static void gameFile(String name, String content) {
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir().getParentFile(),
            "app_flutter/flutter-" + name);
        file.getParentFile().mkdirs();
        write(file, content);
    }

    private static void write(java.io.File file, String content) {
        try {
            java.nio.file.Files.write(file.toPath(), content.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * What a previous session on the multi-mediation path leaves for this one: the user found eligible, and the ad
     * units it downloaded (the ad-unit store's JSON).
     */
    public static void multiMediationSession(String adUnits) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getSharedPreferences("admon", 0).edit().putString("multi_mediation_flag", "1").commit();
        write(new java.io.File(app.getFilesDir(), "AD_UNIT_JSON_STORE.json"), adUnits);
    }

    /** Runs what is due on the main thread, lets background work answer, and runs that too. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }
}
