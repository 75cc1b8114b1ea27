package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.android.installreferrer.api.ReferrerDetails;

import in.mellavo.crossword.go.DartSide;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    @Test
    public void lifecycleIsRelayedToDart() throws Exception {
        DartSide dart = DartSide.start().ready();

        dart.controller.pause();
        DartSide.settle();

        assertEquals(1, dart.messages("psUtil", "onPause").size());
        assertEquals("quests", dart.messages("pspn", "shareDataBetweenGames").get(0).getString("controller"));
    }

    @Test
    public void experimentFileGivesTheVariantAndKeepsTheScreenOn() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "app_flutter");
        dir.mkdirs();
        Files.write(new File(dir, "flutter-39-prod-PSUserExperiment.json").toPath(),
                "{\"arr\":[{\"expName\":\"screen_dim\",\"chosenVariant\":\"1\"}]}".getBytes(StandardCharsets.UTF_8));
        DartSide dart = DartSide.start().ready();

        assertEquals("1", dart.call("experiment", "name", "screen_dim"));
        assertEquals("0", dart.call("experiment", "name", "unknown_experiment"));
        int flags = dart.controller.get().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Experiment.expMap.clear();
    }

    @Test
    public void hardUpdateWithNoUpdateInTheStoreResumesTheGame() throws Exception {
        DartSide dart = DartSide.start().ready();

        assertEquals("true", dart.call("psutil", "a", "forceUpdate", "type", "2"));

        assertEquals(1, dart.messages("psUtil", "updateInfraResumeGameFlow").size());
    }

    @Test
    public void installReferrerSetsTheInstallNetwork() throws Exception {
        DartSide dart = DartSide.start().ready();
        Bundle details = new Bundle();
        details.putString("install_referrer", "utm_source=fb_ads&utm_medium=cpi&utm_campaign=spring");

        new InstallReferrerHandler().handleReferrer(new ReferrerDetails(details));

        assertEquals("fb_ads", dart.call("psutil", "a", "installNetwork"));
    }

    @Test
    public void adjustAttributionOfTheFirstSessionSetsTheAdjustNetwork() throws Exception {
        // Adjust's server answers the app's start (GameApplication.onCreate) after a round trip.
        AppInfo.adjustInstallerNetwork = "";
        DartSide.start().ready();

        assertEquals("Organic", AppInfo.adjustInstallerNetwork);
    }

    @Test
    public void aLinkThatReachesTheRunningGameGoesToAdjust() throws Exception {
        DartSide dart = DartSide.start().ready();

        dart.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/open?campaign=spring")));

        assertTrue(ShadowLog.getLogsForTag("Adjust").stream()
            .anyMatch(log -> log.msg.equals("Deeplink: https://game.example/open?campaign=spring")));
    }

    @Test
    public void notificationPermissionIsRequestedAndItsResultSentToDart() throws Exception {
        DartSide dart = DartSide.start().ready();

        assertEquals("true", dart.call("PSNotifPermAndroid", "a", "requestNotifPermissionPopup"));
        String[] asked = shadowOf(dart.controller.get()).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked[0]);
        dart.controller.get().onRequestPermissionsResult(3225, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        DartSide.settle();

        assertEquals("1", dart.messages("notifPermission", "callBackOnRequestPermissionResult").get(0).getString("permStatus"));
    }

    @Test
    public void profileChangesFromDartAreSentBack() throws Exception {
        DartSide dart = DartSide.start().ready();

        assertEquals(1, dart.call("updateNameEmail", "name", "Ann", "email", "ann@mail.example"));

        JSONObject sent = dart.lastWith("cn");
        assertEquals("Ann", sent.getString("cn"));
        assertEquals("ann@mail.example", sent.getString("ce"));
    }
}
