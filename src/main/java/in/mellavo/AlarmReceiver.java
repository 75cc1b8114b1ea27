/*
 * Handles scheduled alarm broadcasts: it picks and posts a morning or evening reminder
 * notification and records analytics counters. onReceive points each helper at the delivered
 * Context, reads the alarm type from the "info" JSON extra and derives a day key from the saved
 * login state. Unless the app is open and not paused, it then asks IgniteHandler for content and
 * hands it to postNotification, which builds and shows the notification. The static flags appLive
 * and appPaused, updated through setAppLive and setAppPaused, decide both whether a notification
 * is posted and whether the process exits two minutes later.
 */
package in.mellavo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.notif.AdmonConfig;
import app.notif.GameData;
import app.notif.NotifContent;
import notif.IgniteHandler;
import app.notif.NotificationScheduler;

import in.mellavo.crossword.go.MainActivity;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import app.bridge.AnalyticsTracker;
import app.bridge.AppInfo;
import app.bridge.ServerController;
import app.bridge.TrackingManager;

import res.DrawableIds;
import res.IconIds;
import res.StringIds;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Extras of the most recently posted notification; shared by all receiver instances because it
     * is static.
     */
    public static Bundle lastBundle;
    /**
     * While true and appPaused is false, onReceive posts nothing and schedules no exit timer.
     */
    public static boolean appLive;
    public Context context = null;
    /**
     * Set once AnalyticsTracker.init returns without throwing; until then logException drops
     * exceptions.
     */
    public static  boolean sdkInitialized;
    public GameData loginState;
    /**
     * Notification channel id, taken from AdmonConfig.gameName when the class loads and again in
     * buildNotification if it has become null.
     */
    public static String channelId = AdmonConfig.gameName;
    /**
     * Read from the "type" field of the "info" extra; 1 selects the morning notification and 2 the
     * evening one.
     */
    public int alarmType = 0;
    public boolean firstAlarm = true;
    /**
     * Reset to empty on every receive, then sent as the timeType extra and in the "sent" counter.
     */
    public String timeType = "";
    public int previousDayOfYear = 0;
    public int daysSinceLogin = 0;
    public String dayKey = "";
    public int lastLogin = 0;
    public int consecutiveLogins = 0;
    public boolean streakFlag = false;

    public static boolean appPaused;

    /**
     * Forwards to the given receiver's logException; the TimerTask in scheduleExitCheck reports
     * its failures through this.
     */
    public static void reportException(AlarmReceiver alarmReceiver, Exception ex) {
        alarmReceiver.logException(ex);
    }

    public static boolean isAppLive() { return appLive; }

    public static void setAppLive(boolean appLive) { AlarmReceiver.appLive = appLive; }

    public static void setAppPaused(boolean appPaused) { AlarmReceiver.appPaused = appPaused; }


    /**
     * The helper classes get the Context before GameData.get() and any tracking call. A missing
     * bundle or missing "info" string is counted as "bundle_null" or "info_null" and returns
     * without posting or scheduling an exit. Malformed JSON or a missing "type" throws and is
     * handled by the catch below.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Crossword GO!","notif: alarm received: "+alarmType);
        try {
            this.context = context;
            try {
                // A failure here leaves sdkInitialized as it was, so an earlier successful init in
                // the same process still counts.
                AnalyticsTracker.init(context);
                sdkInitialized = true;
            } catch (Exception ex) {
                // ignored
            }
            AppInfo.setContext(context);
            ServerController.setContext(context);
            GameData.setContext(context);
            NotificationScheduler.setContext(context);
            TrackingManager.setContext(context);
            IgniteHandler.setContext(context);
            loginState = GameData.get();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String infoJson = bundle.getString("info");
                if (infoJson != null) {
                    JSONObject data = new JSONObject(infoJson);
                    alarmType = data.getInt("type");
                } else {
                    TrackingManager.trackCounterNative("local", "info_null", "", "", "", "", "", "1", "");
                    return;
                }
            } else {
                TrackingManager.trackCounterNative("local", "bundle_null", "", "", "", "", "", "1", "");
                return;
            }

            Log.i("Crossword GO!","notif: alarm received: 1.1 "+alarmType);
            TrackingManager.trackCounterNative("local", "alarm_received", ""+NotificationScheduler.getCurrentTimestamp(), ""+alarmType, "", "", "", "1", "");
            firstAlarm = false;

            lastLogin = loginState.getLastLogin();
            consecutiveLogins = loginState.getConsecutiveLogins();
            int currentDay = NotificationScheduler.getDayOfYear();
            previousDayOfYear = currentDay - 1;
            // This works out to currentDay - lastLogin - 2; for example, currentDay 100 and
            // lastLogin 95 give 3.
            daysSinceLogin = previousDayOfYear - lastLogin - 1;
            // Adding 365 wraps across a year boundary: currentDay 2 and lastLogin 360 give -360,
            // then 5.
            if(daysSinceLogin<0) {
                daysSinceLogin += 365;
            }
            // A lastLogin of 0, a login today or on either of the two previous days, or a zero gap
            // keeps the streak ("C" plus the count). Otherwise the key is "L" plus the gap, e.g. "L3".
            streakFlag = lastLogin == 0 || lastLogin == currentDay || lastLogin == previousDayOfYear || lastLogin == previousDayOfYear - 1 || daysSinceLogin==0;
            if(streakFlag) {
                dayKey = "C" + consecutiveLogins;
            }
            else {
                dayKey = "L" + daysSinceLogin;
            }
            Calendar calendar = Calendar.getInstance();
            timeType = "";

            // While the app is open and not paused, the alarm is dropped; returning here also
            // skips scheduleExitCheck.
            if(isAppLive() && !appPaused) {
                return;
            }
            else {
                switch (this.alarmType) {
                    case 1:
                        triggerMorningNotif();
                        break;
                    case 2:
                        triggerEveningNotif();
                        break;
                    // Any other type is only logged, and the exit check below still runs.
                    default:
                        Log.i("Crossword GO!",
                                "notif: notif params: "+("Defualt"+alarmType));
                        break;
                }
            }
        } catch (Exception ex) {
            // Any exception from the steps above is counted with its message and sent to analytics
            // if initialized; execution then continues to the exit check.
            TrackingManager.trackCounterNative("local", "alarm_receive_exception", ex.getMessage(), "", "", "", "", "1", "");
            logException(ex);
        }
        // Reached after a posted notification, an unknown type or a caught exception, but not
        // after the early returns above.
        scheduleExitCheck();
    }

    public final void scheduleExitCheck() {
        // appLive is read twice: here, so no timer starts while the app is open, and again when
        // the task runs.
        if(!appLive) {
            // Exits the process two minutes later unless the app has been opened meanwhile.
            (new Timer()).schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (!isAppLive()) {
                            System.exit(0);
                        }
                    } catch (Exception exception) {
                        // A failure during the check or exit goes to logException instead of
                        // escaping on the timer thread.
                        reportException(AlarmReceiver.this, exception);
                    }
                }
            }, 120000);
        }
    }


    // "C" plus the streak length while logins are consecutive, else "L" plus the days since the last login.
    public final String computeDayKey() {
        // Uses only locals, so the fields set in onReceive keep their values. trackTrigger uses
        // this result, while postNotification receives the dayKey field; both derive from
        // loginState.
        int lastLogin = loginState.getLastLogin();
        int consecutiveLogins = loginState.getConsecutiveLogins();
        int currentDay = NotificationScheduler.getDayOfYear();
        int previousDayOfYear = currentDay - 1;
        int daysSinceLogin = previousDayOfYear - lastLogin - 1;
        if(daysSinceLogin<0) {
            daysSinceLogin += 365;
        }

        boolean streakFlag = lastLogin == 0 || lastLogin == currentDay || lastLogin == previousDayOfYear || lastLogin == previousDayOfYear - 1 || daysSinceLogin==0;
        String dayKey = streakFlag ? "C" + consecutiveLogins : "L" + daysSinceLogin;
        return dayKey;
    }

    /**
     * Evening alarms use user type "2"; showEveningNotif also passes alarm number 2.
     */
    public void triggerEveningNotif() {
        showEveningNotif("2");
    }

    /**
     * Morning alarms use user type "1"; showMorningNotif also passes alarm number 1.
     */
    public void triggerMorningNotif() {
        showMorningNotif("1");
    }

    public final void logException(Exception ex) {
        if(sdkInitialized) {
            AnalyticsTracker.logException(ex);
        }
    }


    /**
     * Stores the current timestamp under "last_daily_notif" in the private "notifPrefs" file;
     * apply() writes to disk asynchronously.
     */
    public final void saveLastNotifTime() {
        SharedPreferences prefs = context.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);
        prefs.edit().putLong("last_daily_notif", AppInfo.getCurrentTimestamp()).apply();
    }

    /**
     * Builds an auto-cancelling, alert-once notification whose full message also shows when
     * expanded, through BigTextStyle. The bitmap becomes the large icon and IconIds.smallIcon the
     * status bar icon.
     */
    public final Notification buildNotification(PendingIntent contentIntent, String titleTxt, String msgTxt, Bitmap largeIconBmp) {
        // channelId is a public static field, so it is restored from AdmonConfig.gameName whenever
        // it is found null.
        if (channelId == null) {
            channelId = AdmonConfig.gameName;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,channelId)
                .setContentTitle(titleTxt)
                .setContentText(msgTxt)
                .setContentIntent(contentIntent)
                .setLargeIcon(largeIconBmp)
                .setSmallIcon(IconIds.smallIcon)
                .setOnlyAlertOnce(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msgTxt))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        builder.setChannelId(channelId);

        return builder.build();
    }

    /**
     * Creates the channel, builds the tap intent with tracking extras, shows the notification,
     * saves the time and records whether it counts as sent or blocked. The shown notification uses
     * line1 as its title, line2 as its text and iconDrawable as its large icon.
     */
    public final void postNotification(String dayKey, String notifName, String userType, int alarmNo, String line1, String line2, String line3, Bitmap iconDrawable, Bitmap largeIcon, String alarmTitle){
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Created on every post with id AdmonConfig.gameName and high importance; creating a
        // channel that already exists does not reset the user's settings for it.
        final NotificationChannel channel = new android.app.NotificationChannel(AdmonConfig.gameName, context.getString(StringIds.channelName), NotificationManager.IMPORTANCE_HIGH);
        nm.createNotificationChannel(channel);
        // This only records a "not_sent" counter; the notification is still posted below.
        if(!firstAlarm && appLive && !appPaused) {
            TrackingManager.trackCounterNative("local", "not_sent", dayKey, notifName, userType, "text", "app_open", "1", "");
        }
        String gameBlocked = "not_blocked";
        if(nm!=null){
            // Disabled notifications do not stop the notify call; they only switch the final
            // counter from "sent" to "not_sent" with "trackBlock".
            boolean enabled = nm.areNotificationsEnabled();
            if(!enabled){
                gameBlocked = "game_blocked"+"";
            }
        }

        Intent intent= new Intent(context, MainActivity.class);
        // SINGLE_TOP delivers the intent to a MainActivity already on top through onNewIntent
        // instead of starting a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("from", "local");
        bundle.putString("day", dayKey);
        bundle.putString("notifName", notifName);
        bundle.putString("alarmNo", alarmNo+"");
        bundle.putString("textOrImage", "text"+"");
        bundle.putString("UserType", ""+userType);
        bundle.putString("timeType", timeType);
        intent.putExtras(bundle);
        // The bundle is also stored in the static lastBundle, overwriting the extras of the
        // previous notification.
        lastBundle = bundle;
        // The request code is the current timestamp cut to int, so each post normally gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT replaces extras only when the codes match, and
        // Android 12 and later require an explicit mutability flag.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, (int)AppInfo.getCurrentTimestamp(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);


        // A fixed id, so a new reminder replaces any earlier one still shown instead of adding a
        // second.
        int notifID = 10022;
        Notification notif = buildNotification(contentIntent, line1, line2, iconDrawable);

        nm.notify(notifID, notif);

        saveLastNotifTime();

        if(gameBlocked.equals("game_blocked")){
            TrackingManager.trackCounterNative("local", "not_sent", dayKey, notifName, ""+userType, "text", "trackBlock", "1", "");
        }
        else TrackingManager.trackCounterNative("local", "sent", dayKey, notifName, ""+userType, "text", timeType, "1", "");
        // The event joins name and user type; for example, "daily" and "2" give "daily_2".
        AnalyticsTracker.notifSentEventFor(dayKey, notifName+"_"+userType, notifName, "text");
    }

    /**
     * Counts a trigger with the local hour (0 to 23) and a freshly computed day key, before the
     * notification is posted.
     */
    public final void trackTrigger(String notifName, String userType) {
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        TrackingManager.trackCounterNative("local", "trigger_notif", computeDayKey(), notifName, ""+userType, "text", ""+currentHour, "1", "");
    }

    public final void showEveningNotif(String userType){
        // A null result means no content for this alarm, so nothing is tracked or posted.
        NotifContent content = IgniteHandler.handleEveningNotif();
        if(content == null) return;
        String line1 = content.title;
        String line2 = content.message;
        String notifName = content.name;
        trackTrigger(notifName, userType);
        // dayKey is the field set in onReceive; the content's icon resource is decoded into the
        // bitmap used as the large icon.
        postNotification(dayKey,
                notifName,
                userType,
                2,
                line1,
                line2,
                " crossword is ready!",
                BitmapFactory.decodeResource(context.getResources(), content.icon),
                BitmapFactory.decodeResource(context.getResources(), DrawableIds.appIcon),
                context.getResources().getString(StringIds.alarmTitle)
        );

    }

    public final void showMorningNotif(String userType) {
        // Same flow as showEveningNotif, using handleMorningNotif content and alarm number 1.
        NotifContent content = IgniteHandler.handleMorningNotif();
        if(content == null) return;
        String line1 = content.title;
        String line2 = content.message;
        String notifName = content.name;
        trackTrigger(notifName, userType);
        postNotification(
                dayKey,
                notifName,
                userType,
                1,
                line1,
                line2,
                " crossword is ready!",
                BitmapFactory.decodeResource(context.getResources(), content.icon),
                BitmapFactory.decodeResource(context.getResources(), DrawableIds.appIcon),
                context.getResources().getString(StringIds.alarmTitle)
        );
    }
}
