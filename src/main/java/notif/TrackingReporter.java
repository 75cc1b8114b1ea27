package notif;

import android.content.Context;

import app.bridge.AnalyticsTracker;
import app.bridge.AppInfo;
import app.bridge.TrackingManager;
import app.notif.GameBridge;
import app.notif.NotificationScheduler;
import calratro.CalraTro;
import sharing.GameDataSharing;
import app.cydara.QuestNotifManager;

/**
 * Static facade that forwards tracking, storage, sharing and Flutter calls to their bridge classes
 * without changing any arguments.
 */
public class TrackingReporter {

    public static void trackCounter(String category, String subCategory, String message, String detail,
            String extra, String info, String note, String value, String tag) {
        TrackingManager.trackCounter(category, subCategory, message, detail, extra, info, note, value, tag);
    }

    public static void showMessage(String message) {
        AppInfo.showMessage(message);
    }

    public static long getCurrentServerTime() {
        return AppInfo.getCurrentServerTime() ;
    }

    public static boolean saveToLocalStorage(String key, String value) {
        return GameBridge.saveToLocalStorage(key, value);
    }

    public static String loadFromLocalStorage(String key) {
        return GameBridge.loadFromLocalStorage(key);
    }

    public static boolean areAnyOfTheAppsAvailable(String packageName) {
        return GameDataSharing.areAnyOfTheAppsInstalled(packageName);
    }

    public static void sendDataToFlutterModule(String data, boolean isOnBoardingVisited) {
        CalraTro.sendDataToFlutterModule(data, isOnBoardingVisited);
    }

    public static void sendDataToFlutterModule(String data, boolean isOnBoardingVisited, boolean isEphemeralQuestAvailable) {
        CalraTro.sendDataToFlutterModule(data, isOnBoardingVisited, isEphemeralQuestAvailable);
    }

    /**
     * The arguments are ignored; no file is written.
     */
    public static void saveFileAs(String name, byte [] writeBytes) {
        // Intentionally does nothing
    }

    public static void shareDataBetweenGames(String key, String value) {
        GameDataSharing.shareDataBetweenGames(key, value);
    }

    public static void gettingSharedData(String key, String value) {
        GameDataSharing.gettingSharedData(key, value);
    }

    public static void logException(Exception exception) {
        AnalyticsTracker.logException(exception);
    }

    public static void saveNotifData(int notifIndex_Id, boolean isNotifRead, boolean isNotifAccepted) {
        QuestNotifManager.saveNotifData(notifIndex_Id, isNotifRead, isNotifAccepted);
    }

    public static void sendJSCallBack(String jsFunctionName, String jsParam) {
        NotificationScheduler.sendJSCallBack(jsFunctionName, jsParam);
    }

    /**
     * Sends CydaRa notification tracking data.
     * Maps the CydaRa-specific parameters to the native track counter format.
     *
     * @param eventAction Value tracked right after the "CYDARA" category
     * @param eventLabel Value tracked after eventAction
     * @param statusCode Action performed (0: not_sent, 1: sent, 2: click)
     * @param notifIndex Notification index, tracked only for not_sent
     */
    public static void sendCydaraNotifTracking(String eventAction, String eventLabel, Integer statusCode, Integer notifIndex) {
        // Fixed fields for every CydaRa event: category "CYDARA", value "1" and an empty GA event.
        String eventCategory = "CYDARA";
        String eventValue = "1";
        String _gaEvent = "";
        
        // Construct mapped values
        String status = "";
        String value = "";
        
        // Map status code to status string
        switch (statusCode) {
            case 0:
                status = "not_sent";
                // notifIndex is read only for not_sent, so it may be null for the other codes but
                // not for 0.
                value = notifIndex.toString();
                break;
            case 1:
                status = "sent";
                value = "";
                break;
            case 2:
                status = "click";
                value = "";
                break;
            default:
                status = "";
                value = "";
                break;
        }
        
        // Argument order is category, action, label, "cydara_notif", status, value, GA event,
        // event value, then an empty final field.
        TrackingManager.trackCounterNative(
            eventCategory,
            eventAction,
            eventLabel,
            "cydara_notif",
            status,             // sent/not_sent/click
            value,              // notification index for not_sent
            _gaEvent,
            eventValue,
            ""
        );

    }

    public static void setContext(Context context) {
        TrackingManager.setContext(context);
    }
}
