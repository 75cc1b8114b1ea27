package in.mellavo.crossword.go;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import calratro.CalraTro;
import com.welsavel.ignite.cl.IgniteServiceInstaller;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.StringCodec;

/**
 * The app's start: Robolectric creates the application from the manifest (GameApplication) and
 * runs MainActivity's lifecycle, as Android would. Then, playing the Dart side, it sends each line
 * of the calls file ({"method": ..., "arguments": ...}) through CalraTro's method channel and
 * prints each reply and each message that the native side sends to Dart; at the end the activity
 * is paused, stopped and destroyed.
 *
 * mvn -B test -Dtest=StartAppTest -Dcalls=FILE   (without -Dcalls: start-calls.jsonl from the
 * test resources). It runs in a Robolectric sandbox of its own (a distinct instrumentedPackages),
 * as a new process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ashelltest.start")
public class StartAppTest {
    private static final String METHOD_CHANNEL = "in.mellavo.flutter.method";
    private final List<String> replies = new ArrayList<>();

    @Test
    public void startsAndPlaysDartCalls() throws Exception {
        CalraTro.setChannelsInitialized(false);
        // The device has the services app that IgniteWrapper connects to.
        IgniteServiceInstaller.INSTANCE.install(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        controller.create();
        DartExecutor dart = controller.get().getFlutterEngine().getDartExecutor();
        dart.setDartEnd((channel, message, reply) -> {
            System.out.println("<< " + channel + " " + StringCodec.INSTANCE.decodeMessage(message));
            if (reply != null) {
                reply.reply(null);
            }
        });
        controller.start().postCreate(null).resume().visible();
        // Dart calls as soon as its engine runs: before the first call, only what is due runs.
        shadowOf(Looper.getMainLooper()).idle();

        for (String line : calls()) {
            if (line.trim().isEmpty()) {
                continue;
            }
            JSONObject call = new JSONObject(line);
            JSONObject encoded = new JSONObject();
            encoded.put("method", call.getString("method"));
            encoded.put("args", call.opt("arguments"));
            System.out.println("> " + line.trim());
            int before = replies.size();
            dart.handleMessageFromDart(METHOD_CHANNEL, StringCodec.INSTANCE.encodeMessage(encoded.toString()), reply -> {
                String text = reply == null ? "notImplemented" : StringCodec.INSTANCE.decodeMessage(reply);
                replies.add(text);
                System.out.println("< " + text);
            });
            settle();
            if (replies.size() == before) {
                System.out.println("< (no reply)");
            }
        }

        controller.pause().stop().destroy();
        settle();
        assertTrue("no call was answered", !replies.isEmpty());
    }

    /** Runs what the main thread has due, gives background work time to answer, then runs that too. */
    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private static List<String> calls() throws Exception {
        String file = System.getProperty("calls");
        if (file != null && !file.isEmpty()) {
            return Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        }
        try (InputStream in = StartAppTest.class.getResourceAsStream("/start-calls.jsonl")) {
            return List.of(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"));
        }
    }
}
