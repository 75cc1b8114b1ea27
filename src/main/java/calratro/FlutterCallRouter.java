/*
 * Handles the Dart method calls that CalraTro's own switch does not recognise. Most cases pass
 * named arguments on to tracking, app-launch or game bridges and answer null. The return value
 * tells the caller whether the name matched; on false, result has not been touched, so the caller
 * must answer it.
 */
package calratro;

import app.bridge.AppInfo;
import app.notif.GameBridge;
import notif.TrackingReporter;
import app.cydara.IgniteModalBridge;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

public class FlutterCallRouter {
    public static boolean handleDartCall(MethodCall call, MethodChannel.Result result) {
        // Starts true, and only the default branch clears it.
        boolean handled = true;
        String method = call.method;
        switch (method) {
            case "gettingSharedData":
                String androidGameBundleId = call.argument("androidBundleIds");
                String androidGameIds = call.argument("androidGameIds");
                TrackingReporter.gettingSharedData(androidGameBundleId,androidGameIds);
                result.success(null);
                break;
            case "shareDataBetweenGames":
                String allGamesData = call.argument("allGamesData");
                String crossGameProgression = call.argument("crossGameProgress");
                TrackingReporter.shareDataBetweenGames(allGamesData,crossGameProgression);
                result.success(null);
                break;
            case "updateQuestNotifs":
                Integer dailyQuestUnlockTime = call.argument("dailyQuestUnlockTime");
                Boolean shouldShowDailyQuestNotif = call.argument("shouldShowDailyQuestNotif");
                Boolean isDailyQuestCompleted = call.argument("isDailyQuestCompleted");
                TrackingReporter.saveNotifData(dailyQuestUnlockTime, shouldShowDailyQuestNotif, isDailyQuestCompleted);
                result.success(null);
                break;
            case "cydaRaDTIS":
                // The bridge receives result and answers it itself, so nothing is sent here.
                IgniteModalBridge.handleDartCall(call, result);
                break;
            case "launchUrl":
                String url = call.argument("url");
                AppInfo.openUrl(url);
                result.success(null);
                break;
            case "launchAnotherApp":
                String bundleId = call.argument("bundleId");
                AppInfo.launchAnotherGame(bundleId);
                result.success(null);
                break;
            case "areAnyOfTheAppsAvailable":
                String listOfApps = call.argument("listOfApps");
                result.success(TrackingReporter.areAnyOfTheAppsAvailable(listOfApps));
                break;
            case "onPspnModuleInteracted":
                GameBridge.sendCallBack(call.argument("method"), call.argument("args"));
                result.success(null);
                break;
            case "getInstalledApps":
                // The -1 limit keeps trailing empty entries, so positions in the two lists stay
                // aligned: "a,b," gives three entries. Entry i of gameIds is reported when app i
                // of bundleIds is installed. Example: bundleIds "x,y" and gameIds "1,2" with only
                // y installed gives [2].
                String[] bundleIds = ((String) call.argument("bundleIds")).split(",", -1);
                String[] gameIds = ((String) call.argument("gameIds")).split(",", -1);
                List installedGameIds = new ArrayList();
                for (int i = 0; i < bundleIds.length; i++) {
                    if (AppInfo.isAppInstalled(bundleIds[i])) {
                        installedGameIds.add(gameIds[i]);
                    }
                }
                result.success(installedGameIds);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
