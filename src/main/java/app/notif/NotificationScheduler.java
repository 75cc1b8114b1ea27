/*
 * Schedules local notification alarms through AlarmManager, using the slot number as each
 * AlarmReceiver broadcast's request code, and keeps small per-user int values in
 * SharedPreferences. Most methods read the static appContext, so setContext has to run before
 * them. setupDailyAlarm sets the two daily slots through setSlotNotifAlarm, which cancels
 * overlapping slots, picks a start Calendar, registers the alarm and reports it via
 * fireAlarmSetNotif. Other helpers fetch and cache the Firebase messaging token, push the
 * music-playing state to the Flutter module, and count local calendar days from epoch seconds.
 */
package app.notif;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import in.mellavo.AlarmReceiver;

import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.bridge.AnalyticsTracker;
import app.bridge.TrackingManager;
import calratro.CalraTro;

public class NotificationScheduler {
  /**
   * Stays null until setContext; setupDailyAlarm is the only method that checks for null before
   * using it.
   */
  public static Context appContext;
  /**
   * Starts empty and changes only through storeFirebaseToken, so it holds the last non-empty token
   * a fetch returned.
   */
  public static String firebaseToken = "";

  /**
   * Sends whether music is playing on the device as the soundStatus field of a
   * crosswordSearch/sound message to the Flutter module.
   */
  public static void checkAndHandleSoundStatus() {
    AudioManager audio = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
    boolean status = audio.isMusicActive();

    final JSONObject soundJson = new JSONObject();
    // A failed put is ignored, so the message can go out with fewer fields.
    try {
      soundJson.put("route", "crosswordSearch");
      soundJson.put("action", "sound");
      soundJson.put("soundStatus", status);
    } catch (Exception e) {
    }

    // Before platform init completes, the message is sent once after 2000 ms and the timer does
    // not check init again; after init it is sent at once on the calling thread.
    if (!GameBridge.platformInitCompleted()) {
      // Platform not ready yet: send once after a short delay
      final Timer timeTest = new Timer();
      timeTest.schedule(new TimerTask() {
        @Override
        public void run() {
          try {
            CalraTro.sendDataToFlutterModule(soundJson.toString(), false);
          } catch (Exception e) {
          }
          // Cancelling the Timer after its single run lets its background thread end.
          timeTest.cancel();
        }
      }, 2000);
    } else {
      CalraTro.sendDataToFlutterModule(soundJson.toString(), false);
    }
  }

  /**
   * Reads line by line and appends "\n" after every line, so input "a\r\nb" comes back as
   * "a\nb\n"; any read failure returns an empty string.
   */
  public static String convertStreamToString(java.io.InputStream is) {
    try {
      java.io.BufferedReader reader = new java.io.BufferedReader(new InputStreamReader(is));
      StringBuilder sb = new StringBuilder();
      String line = null;
      while ((line = reader.readLine()) != null) {
        sb.append(line).append("\n");
      }
      reader.close();
      return sb.toString();
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Counts local calendar days from the given epoch-seconds timestamp to now by subtracting the
   * two start-of-day instants; e.g. 23:00 yesterday to 01:00 today gives 1, and a future timestamp
   * gives a negative count.
   */
  public static long dayDiffFromTimestamp(long timestampSec) {
    java.sql.Timestamp ts = new java.sql.Timestamp(timestampSec * 1000);
    Date d1 = new Date(ts.getTime());
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(d1);
    int HH = cal1.get(Calendar.HOUR_OF_DAY);
    int MM = cal1.get(Calendar.MINUTE);
    int SS = cal1.get(Calendar.SECOND);
    int d1SecondsPassedFromMidnight = ((HH * 3600) + (MM * 60) + SS);
    // The product is at most 86399 * 1000 = 86,399,000, so the int multiplication cannot overflow.
    // The input is whole seconds, so this lands within an hour of local midnight.
    long d1StartOfDay = d1.getTime() - (d1SecondsPassedFromMidnight * 1000);

    // Now is taken in whole seconds, the same resolution as the input.
    long nowSec = getCurrentTimestamp();
    java.sql.Timestamp ts2 = new java.sql.Timestamp(nowSec * 1000);
    Date d2 = new Date(ts2.getTime());
    Calendar cal2 = Calendar.getInstance();
    cal2.setTime(d2);
    HH = cal2.get(Calendar.HOUR_OF_DAY);
    MM = cal2.get(Calendar.MINUTE);
    SS = cal2.get(Calendar.SECOND);

    int d2SecondsPassedFromMidnight = ((HH * 3600) + (MM * 60) + SS);
    long d2StartOfDay = d2.getTime() - (d2SecondsPassedFromMidnight * 1000);
    // Rounded to whole days, so 48 h gives 2 and a 23 h or 25 h gap across a daylight saving
    // change gives 1.
    long millisBetween = d2StartOfDay - d1StartOfDay;
    return Math.round(millisBetween / (double) TimeUnit.DAYS.toMillis(1));
  }

  /**
   * Cancels AlarmReceiver broadcasts under request codes start to end - 1, skipping 5 so the slot
   * 5 alarm survives; the first exception stops the loop and leaves the higher codes untouched.
   */
  public static void cancelAlarmsInRange(int start, int end) {
    Log.d("Crossword GO!", "notif: cancelling older pending alarms in range " + start + ":" + end);

    for (int i = start; i < end; i++) {
      try {
        if (i == 5)
          continue;
        // The cancel only finds the scheduled PendingIntent because request code and Intent target
        // match; extras are not part of that match.
        Intent alarmIntent = new Intent(appContext, AlarmReceiver.class);
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, i, alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
      } catch (Exception e) {
        Log.d("Crossword GO!", "notif: some error occured while cancelling alarms");
        return;
      }
    }
  }

  /**
   * Returns the current time plus one hour whatever the arguments; setSlotNotifAlarm uses it for
   * slot 4.
   */
  public static Calendar getCalendarInOneHour(int slot, int hour, int minute, int second) {
    Calendar alarmStartTime = Calendar.getInstance();
    alarmStartTime.add(Calendar.HOUR_OF_DAY, 1);
    return alarmStartTime;
  }

  /**
   * Maps the slot to a label (1 morning, 2 evening, 3 afternoon, anything else d0) and records a
   * notifSet counter with the scheduled time and the current time, both in epoch seconds.
   */
  public static void fireAlarmSetNotif(int slot, long scheduledTime, long currentTimestamp) {
    String slotname = "d0";
    if (slot == 1)
      slotname = "morning";
    else if (slot == 2)
      slotname = "evening";
    else if (slot == 3)
      slotname = "afternoon";

    Date d1 = new Date(scheduledTime);
    Calendar testing = Calendar.getInstance();
    testing.setTime(d1);
    TrackingManager.trackCounterNative("local", "notifSet", scheduledTime / 1000 + "", slotname,
        getCurrentTimestamp() + "", "", "", "", "");
  }

  /**
   * Builds today's date at hour:minute:second, or tomorrow's once that time has passed, except for
   * slot 5; e.g. slot 1 for 10:30 requested at 10:45 lands on tomorrow 10:30.
   */
  public static Calendar getCalendarForSlot(int slot, int hour, int minute, int second) {
    Calendar alarmStartTime = Calendar.getInstance();
    int HH = alarmStartTime.get(Calendar.HOUR_OF_DAY);
    int hour12 = hour - 12;
    // && binds tighter than ||, so this reads (same hour and minute reached) or (later hour);
    // seconds are not compared.
    if (HH == hour && alarmStartTime.get(Calendar.MINUTE) >= minute || HH > hour) {
      /**
       * Move to tomorrow if the time for today has already passed
       */
      if (slot != 5)
        alarmStartTime.add(Calendar.DATE, 1);
    }
    // HOUR and AM_PM are set as well as HOUR_OF_DAY; for hour 20 they give 8 PM, which agrees with
    // it.
    alarmStartTime.set(Calendar.HOUR, hour12);
    alarmStartTime.set(Calendar.HOUR_OF_DAY, hour);
    alarmStartTime.set(Calendar.MINUTE, minute);
    alarmStartTime.set(Calendar.SECOND, second);
    alarmStartTime.set(Calendar.AM_PM, Calendar.PM);
    return alarmStartTime;
  }

  /**
   * Epoch seconds, truncated from the millisecond clock.
   */
  public static long getCurrentTimestamp() {
    return getCurrentTimestampMs() / 1000;
  }

  public static long getCurrentTimestampMs() {
    long currentTime = System.currentTimeMillis();
    return currentTime;
  }

  public static int getDayOfWeek() {
    Calendar calendar = Calendar.getInstance();
    return calendar.get(Calendar.DAY_OF_WEEK);
  }

  public static int getDayOfYear() {
    Calendar calendar = Calendar.getInstance();
    return calendar.get(Calendar.DAY_OF_YEAR);
  }

  public static String getEnvString() {
    return "prod";
  }

  /**
   * Parent of the app's files directory; getFlutterFilePath builds its paths under it.
   */
  public static String getFilesDirPath() {
    return appContext.getFilesDir().getParentFile().getAbsolutePath();
  }

  /**
   * E.g. key "x" gives <parent>/app_flutter/flutter-x.
   */
  public static String getFlutterFilePath(String key) {
    return getFilesDirPath() + "/app_flutter/flutter-" + key;
  }

  /**
   * Each getter reads an int from the SharedPreferences file named by userId and returns 0 when
   * the key was never written.
   */
  public static int getLastNotifTriggeredType1(String userId, Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
    return sharedPreferences.getInt("early_cohort_type1", 0);
  }

  public static int getLastNotifTriggeredType2(String userId, Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
    return sharedPreferences.getInt("early_cohort_type2", 0);
  }

  public static int getLastNotifTriggeredType3(String userId, Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
    return sharedPreferences.getInt("early_cohort_type3", 0);
  }

  /**
   * Same file and default as the cohort getters, under the key localNotif.
   */
  public static int getLocalNotifClicked(String userId, Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
    return sharedPreferences.getInt("localNotif", 0);
  }

  /**
   * Starts a new asynchronous token fetch but returns the token cached so far, so the result comes
   * from an earlier fetch, or is empty if none has succeeded yet.
   */
  public static String getParseId() {
    getParseIdForFirebase();
    return firebaseToken == null ? "" : firebaseToken;
  }

  /**
   * Only the success listener changes state, through storeFirebaseToken; exceptions thrown while
   * registering the listeners are swallowed.
   */
  public static void getParseIdForFirebase() {
    try {
      FirebaseMessaging.getInstance().getToken()
        .addOnSuccessListener(token -> storeFirebaseToken(token))
        .addOnFailureListener(e -> onTokenError(e))
        .addOnCanceledListener(() -> onTokenCanceled())
        .addOnCompleteListener(task -> onTokenComplete(task));
    } catch (Exception e) {
    }
  }

  /**
   * min is inclusive and max exclusive, because Math.random() is below 1 and the cast truncates:
   * (0, 60) yields 0 to 59, and max equal to min gives min.
   */
  public static int getRandomIntInRange(int min, int max) {
    return min + (int) (Math.random() * (max - min));
  }

  /**
   * Null or empty tokens are dropped, so neither firebaseToken nor saveUpdatedFirebaseToken
   * receives them.
   */
  public static void storeFirebaseToken(String token) {
    if (!TextUtils.isEmpty(token)) {
      firebaseToken = token;
      GameBridge.saveUpdatedFirebaseToken(token);
    }
  }

  public static void handleSoundStatus() {
  }

  public static void onTokenError(Exception e) {
  }

  public static void init() {
  }

  public static void onTokenCanceled() {
  }

  public static void onTokenComplete(Task task) {
  }

  public static boolean sendJSCallBack(String jsFunctionName, String data) {
    return false;
  }

  /**
   * Schedules a one-shot exact slot 5 alarm five seconds from now; slot 5 is never moved to
   * tomorrow and cancelAlarmsInRange skips it.
   */
  public static void sendTestNotif() {
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.SECOND, 5);
    setSlotNotifAlarm(5, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
        calendar.get(Calendar.SECOND));
  }

  public static void setContext(Context context) {
    appContext = context;
  }

  /**
   * Each setter writes the int under its key with apply, which returns before the write reaches
   * disk.
   */
  public static void setLastNotifTriggeredType1(String userId, int timestamp, Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt("early_cohort_type1", timestamp);
    editor.apply();
  }

  public static void setLastNotifTriggeredType2(String userId, int timestamp, Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt("early_cohort_type2", timestamp);
    editor.apply();
  }

  public static void setLastNotifTriggeredType3(String userId, int timestamp, Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt("early_cohort_type3", timestamp);
    editor.apply();
  }

  public static void setLocalNotifClicked(String userId, int timestamp, Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putInt("localNotif", timestamp);
    editor.apply();
  }

  /**
   * Order matters: cancelAlarmsInRange(slot, 6) clears every higher slot except 5, so setting slot
   * 1 after slot 2 would drop slot 2; setupDailyAlarm therefore sets slot 1 first.
   */
  public static boolean setSlotNotifAlarm(int slot, int hour, int minute, int second) {
    cancelAlarmsInRange(slot, 6);

    Intent alarmIntent = new Intent(appContext, AlarmReceiver.class);
    alarmIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

    JSONObject info = new JSONObject();
    try {
      info.put("type", slot);
    } catch (Exception e) {
      AnalyticsTracker.logException(e);
    }

    Bundle bundle = new Bundle();
    bundle.putString("info", info.toString());
    alarmIntent.putExtras(bundle);

    PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, slot, alarmIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    // Slot 4 fires one hour from now; every other slot uses its clock time.
    Calendar alarmStartTime = slot == 4 ? getCalendarInOneHour(slot, hour, minute, second)
        : getCalendarForSlot(slot, hour, minute, second);
    AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

    // Cancelling first clears any alarm already registered for this request code.
    alarmManager.cancel(pendingIntent);
    // Slot 5 is one exact alarm; every other slot repeats daily with setInexactRepeating, which
    // lets the system shift delivery.
    if (slot == 5)
      alarmManager.setExact(AlarmManager.RTC, alarmStartTime.getTimeInMillis(), pendingIntent);
    else
      alarmManager.setInexactRepeating(AlarmManager.RTC, alarmStartTime.getTimeInMillis(), 1000 * 60 * 60 * 24,
          pendingIntent);

    fireAlarmSetNotif(slot, alarmStartTime.getTimeInMillis(), getCurrentTimestamp());
    return true;
  }

  /**
   * Schedules slot 1 at 10:mm and slot 2 at 20:mm with one shared random minute mm; does nothing
   * when appContext is null, and swallows any exception.
   */
  public static void setupDailyAlarm() {
    if (appContext == null)
      return;

    try {
      if (!GameData.isContextSet())
        GameData.setContext(appContext);
      // Called before scheduling; if it throws, neither alarm is set.
      GameData.get();
      int minute = getRandomIntInRange(0, 60);
      setSlotNotifAlarm(1, 10, minute, 0);
      setSlotNotifAlarm(2, 20, minute, 0);
    } catch (Exception e) {
    }
  }
}
