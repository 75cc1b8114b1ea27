package app.cydara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welsavel.ignite.cl.IgniteRemoteService;
import com.welsavel.ignite.cl.IgniteServiceInstaller;

import in.mellavo.crossword.go.DartSide;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IgniteModalBridgeTest {

    // The services app stand-in is shared by the classes of this sandbox: leave it offering nothing.
    @After
    public void resetServiceApp() {
        IgniteRemoteService.setCatalogue(Collections.emptyList());
    }

    private static String install(String packageName) {
        // package, source, reward, fromModal, singleTap, duration, flowType, extra packages, extra rewards,
        // page view, language, central repo
        return packageName + ",home,50,true,true,0,0,,,false,en,false";
    }

    @Test
    public void initModalViewAnswersDart() throws Exception {
        DartSide dart = DartSide.start().ready();

        assertEquals(JSONObject.NULL, dart.call("cydaRaDTIS", "method", "initModalView", "args", "prod"));
    }

    @Test
    public void installFromTheModalRunsToTheEnd() throws Exception {
        IgniteRemoteService.setCatalogue(Arrays.asList("in.example.wordbingo", "in.tripeaks.solitaire"));
        IgniteServiceInstaller.INSTANCE.install(RuntimeEnvironment.getApplication());
        DartSide dart = DartSide.start().ready();

        assertEquals(true, dart.call("cydaRaDTIS", "method", "connectionStatus", "args", ""));
        assertTrue(((String) dart.call("cydaRaDTIS", "method", "packagesAvailable", "args", "")).contains("in.example.wordbingo"));
        dart.call("cydaRaDTIS", "method", "initStatus", "args", "1");
        assertEquals(true, dart.call("cydaRaDTIS", "method", "startInstall", "args", install("in.example.wordbingo")));
        DartSide.waitFor(() -> !IgniteModalBridge.pendingInstallPackages.contains("in.example.wordbingo"));

        assertEquals("in.example.wordbingo",
                dart.messages("pspn", "view").get(0).getJSONObject("viewParams").getString("packageName"));
        List<JSONObject> updates = dart.messages("pspn", "update");
        assertEquals(2, updates.get(updates.size() - 1).getJSONObject("stateInfo").getInt("phase"));
    }

    @Test
    public void cancelStopsTheRunningInstallOfThatPackage() throws Exception {
        IgniteRemoteService.setCatalogue(Arrays.asList("in.daily_puzzle.crossword"));
        IgniteServiceInstaller.INSTANCE.install(RuntimeEnvironment.getApplication());
        DartSide dart = DartSide.start().ready();
        dart.call("cydaRaDTIS", "method", "initStatus", "args", "1");

        dart.send("cydaRaDTIS", "method", "startInstall", "args", install("in.daily_puzzle.crossword"));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 60_000;
        while (!IgniteModalBridge.installTaskIds.containsKey("in.daily_puzzle.crossword") && System.currentTimeMillis() < deadline) {
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                Thread.sleep(10);
            }
        }
        dart.call("cydaRaDTIS", "method", "cancelTask", "args", "in.daily_puzzle.crossword,home");
        DartSide.waitFor(() -> !IgniteModalBridge.pendingInstallPackages.contains("in.daily_puzzle.crossword"));

        List<JSONObject> updates = dart.messages("pspn", "update");
        assertEquals(3, updates.get(updates.size() - 1).getJSONObject("stateInfo").getInt("phase"));
    }

    @Test
    public void blacklistedGameOpensItsStorePageInstead() throws Exception {
        DartSide dart = DartSide.start().ready();

        dart.call("cydaRaDTIS", "method", "updateBlacklist", "args", "in.example.wordsearch:gp");
        dart.call("cydaRaDTIS", "method", "startInstall", "args", install("in.example.wordsearch"));

        Intent store = shadowOf(dart.controller.get()).getNextStartedActivity();
        assertEquals("market://details?id=in.example.wordsearch", store.getDataString());
        assertTrue(!IgniteModalBridge.pendingInstallPackages.contains("in.example.wordsearch"));
    }
}
