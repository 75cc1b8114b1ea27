/*
 * Static entry point that sends game events to Firebase Analytics, Crashlytics and Adjust, and
 * reads Firebase Remote Config values. One of the init overloads must run first. It fills the
 * shared firebaseAnalytics and crashlytics fields and sets up remote config. The Activity overload
 * also stores the activity that async task listeners and SharedPreferences lookups depend on. Most
 * event methods build a Bundle and log it at once with no null check; install, setUserProperty and
 * the remote config methods guard and log instead. Adjust install and custom events fire once per
 * key, with a flag kept in the "GamePrefs" preferences. Async results (remote config fetches, the
 * app instance id) are handed back through GameBridge.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import app.notif.GameBridge;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import org.json.JSONObject;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class AnalyticsTracker {
    /**
     * Shared analytics handle set by either init overload; the methods that use it without a null
     * check throw NullPointerException if no init has run.
     */
    public static FirebaseAnalytics firebaseAnalytics;

    /**
     * Set only by init(Activity). It is the lifecycle owner for task listeners and the source of
     * SharedPreferences in installEvent and triggerAdjustCustomEvent, so those paths need that
     * overload rather than init(Context).
     */
    public static Activity activity;

    /**
     * Stays empty until the async lookup started by fetchFirebaseAppInstanceId completes and
     * setFirebaseAppInstanceId stores the result.
     */
    public static String firebaseAppInstanceId = "";

    // remote config section starts
    public static FirebaseRemoteConfig remoteConfig;
    // remote config section ends

    public static void init(Context context) {
        // Any failure while getting the Firebase instances is swallowed, leaving the fields as
        // they were; this overload never sets activity.
        try {

            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();

            // remote config section starts
            initRemoteConfig();
            // remote config section ends

        }catch (Exception e){
        }
    }

    /**
     * Firebase setup failures are swallowed, but the activity assignment after the try still runs,
     * so listeners and preference lookups have an owner even if setup threw.
     */
    public static void init(Activity instance) {
        try {

            //For firebase
            firebaseAnalytics = FirebaseAnalytics.getInstance(instance);

            crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();

            // remote config section starts
            initRemoteConfig();
            // remote config section ends

        } catch (Exception e) {}

        // activity used as lifecycle owner for task listeners
        activity = instance;
    }

    /**
     * Log when alarm setting triggered is error
     *
     * @param message
     */
    public static void alarmErrorEvent(String message) {
        Bundle bundle = new Bundle();

        bundle.putString("type", message);

        firebaseAnalytics.logEvent("alarm_error", bundle);
    }

    public static void alarmEvent(String message) {
        Bundle bundle = new Bundle();

        bundle.putString("type", message);

        // Both alarmEvent and alarmEventFor log under "alarm", and only the latter adds "day", so
        // one event name carries both shapes.
        firebaseAnalytics.logEvent("alarm", bundle);
    }

    public static void alarmEventFor(String dayKey, String alarmType) {
        Bundle bundle = new Bundle();
        bundle.putString("day", dayKey);
        bundle.putString("type", alarmType);
        firebaseAnalytics.logEvent("alarm", bundle);
    }

    public static void bannerEventFor(String bannerStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("status", bannerStatus);
        firebaseAnalytics.logEvent("BannerAds", bundle);
    }

    public static void crashEvent(String s1, String s2, String s3) {
        // The three strings fill the slots right after "crash"; the remaining slots are blank
        // except the fixed "1" as the eighth argument.
        TrackingManager.trackCounter("crash", s1, s2, s3, "", "", "", "1", "");
    }

    public static void customEvent(String s1, String s2, String s3, String s4, String s5, String s6, String s7, String s8, int s9, String s10) {
        // Joins the ten values with semicolons into one Crashlytics log line, e.g.
        // ("a","b","c","d","e","f","g","h",5,"j") gives "a;b;c;d;e;f;g;h;5;j"; a null string
        // appears as "null".
        sendReport(s1 + ";" + s2 + ";" + s3 + ";" + s4 + ";" + s5 + ";" + s6 + ";" + s7 + ";" + s8 + ";" + s9 + ";" + s10);
    }

    // remote config section starts
    public static void fetchAndActivateRemoteConfig() {
        // Returns early when initRemoteConfig has not run or threw before assigning the instance.
        if (remoteConfig == null) {
            Log.i("Crossword GO!", "REMOTE CONFIG fetchAndActivateRemoteConfig: remote config not initialized");
            return;
        }

        try {
            // The listener is tied to the stored activity, so it is removed when that activity
            // stops. Success is judged only by task.isSuccessful, not the Boolean result, so a
            // fetch that activated nothing new still reports success to GameBridge.
            remoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        GameBridge.remoteConfigFetchOnSuccess();
                    } else {
                        GameBridge.remoteConfigFetchOnFailure();
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the fetch land here; fetch failures arrive
            // through the listener instead.
            logException(e);
        }
    }

    /**
     * Before initialisation each getter returns a fixed fallback (false, 0, 0.0 or an empty
     * string) instead of the GameBridge defaults. After it, they return the activated value, or
     * the default when no fetch has been activated.
     */
    public static boolean getRemoteConfigBooleanValue(String key) {
        if (remoteConfig == null) {
            Log.i("Crossword GO!", "REMOTE CONFIG getRemoteConfigBooleanValue: remote config not initialized");
            return false;
        }

        return remoteConfig.getBoolean(key);
    }

    public static long getRemoteConfigLongValue(String key) {
        if (remoteConfig == null) {
            Log.i("Crossword GO!", "REMOTE CONFIG getRemoteConfigLongValue: remote config not initialized");
            return 0;
        }

        return remoteConfig.getLong(key);
    }

    public static double getRemoteConfigDoubleValue(String key) {
        if (remoteConfig == null) {
            Log.i("Crossword GO!", "REMOTE CONFIG getRemoteConfigDoubleValue: remote config not initialized");
            return 0d;
        }

        return remoteConfig.getDouble(key);
    }

    public static String getRemoteConfigStringValue(String key) {
        if (remoteConfig == null) {
            Log.i("Crossword GO!", "REMOTE CONFIG getRemoteConfigStringValue: remote config not initialized");
            return "";
        }

        return remoteConfig.getString(key);
    }

    public static void initRemoteConfig() {
        try {
            // The null guard means repeat calls, such as from both init overloads, configure the
            // instance only once.
            if (remoteConfig == null) {
                remoteConfig = FirebaseRemoteConfig.getInstance();

                // Fetches are throttled to one per hour (3600 seconds); fetchAndActivate calls
                // inside that window are answered from the cached values.
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600)
                        .build();
                // Settings and defaults are applied asynchronously and not awaited, so a getter
                // called straight after init may run before the GameBridge defaults are in place.
                remoteConfig.setConfigSettingsAsync(configSettings);

                remoteConfig.setDefaultsAsync(GameBridge.getRemoteConfigsMapDefaults());
            }
        } catch (Exception e) {
            logException(e);
        }
    }
    // remote config section ends

    public static void fetchFirebaseAppInstanceId() {
        try {
            // The result reaches the game only through setFirebaseAppInstanceId. getResult throws
            // when the task failed; that is caught and printed, so the stored id keeps its
            // previous value.
            firebaseAnalytics.getAppInstanceId().addOnCompleteListener(activity, new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    try {
                        setFirebaseAppInstanceId(task.getResult());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getFirebaseAppInstanceId() {
        // Returns nothing and only starts the same async lookup; callers receive the id later
        // through the GameBridge callback.
        fetchFirebaseAppInstanceId();
    }

    public static void incentLevelComplete(String refId, String ts) {
        // Forwards ts as the third value, which triggerAdjustEvent sends as the "ts" parameter;
        // the stored flag in triggerAdjustCustomEvent keeps this from being sent twice for the
        // same refId.
        triggerAdjustCustomEvent(refId, "", ts);
    }

    public static void install(String event, String source, String medium, String term, String content, String campaign) {
        // A null source drops the event entirely. Other null fields become empty strings, so every
        // bundle value is set. A null firebaseAnalytics is logged and skipped rather than thrown.
        if (source == null)
            return;
        if (medium == null)
            medium = "";
        if (term == null)
            term = "";
        if (content == null)
            content = "";
        if (campaign == null)
            campaign = "";
        try {
            if (firebaseAnalytics == null) {
                Log.i("Crossword GO!", "Null objects while tracking installs");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("source", source);
            bundle.putString("medium", medium);
            bundle.putString("term", term);
            bundle.putString("content", content);
            bundle.putString("campaign", campaign);
            firebaseAnalytics.logEvent(event, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void installEvent(String refId, String syncId) {
        // Needs init(Activity) to have stored activity. The "install_" + syncId flag makes the
        // Adjust event fire at most once per sync id; for example, syncId "s1" uses the key
        // "install_s1".
        SharedPreferences preferences = activity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        String key = "install_" + syncId;

        String evtType = "install";

        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().contains("")) {
                evtType = "logout";
                break;
            }
        }

        // This counter goes out on every call, before the check; its sixth value is "true" while
        // the install is still unsent and "false" once the flag is stored.
        TrackingManager.trackCounterImmediate("runtime", "adjust_event", "custom_install", "native_1", true + "", !preferences.getBoolean(key,false) + "", refId + "_" + syncId, "", "");

        if (!preferences.getBoolean(key,false)) {
            AdjustEvent adjustEvent = new AdjustEvent("");
            adjustEvent.addPartnerParameter("refid", refId);
            adjustEvent.addPartnerParameter("gid", "39");
            adjustEvent.addPartnerParameter("cli", "0");
            adjustEvent.addPartnerParameter("b", ""+AppInfo.getVersionCode());

            adjustEvent.addPartnerParameter("evty", ""+evtType);
            adjustEvent.addPartnerParameter("syncid", syncId);
            adjustEvent.addPartnerParameter("dtflag", ""+GameBridge.getDTFlag());

            Adjust.trackEvent(adjustEvent);

            Log.d("Crossword GO!", "Adjust: firing custom install event  with refid::" + refId+" sync id: "+syncId);
            TrackingManager.trackCounterImmediate("runtime", "adjust_event", "custom_install", "native_2", "", "", refId + "_" + syncId, "", "");

            // The flag is written only after the event has been handed to Adjust. apply writes to
            // disk asynchronously but updates the in-memory preferences at once, so a second call
            // in the same process already sees it.
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean(key, true);
            edit.apply();
        }
    }

    public static void interstitialEventFor(String interstitialStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("status", interstitialStatus);
        firebaseAnalytics.logEvent("interstitialAds", bundle);
    }


    public static void invite(String method, String screen, int value) {
        Bundle bundle = new Bundle();
        bundle.putString("method", method);
        bundle.putString("screen", screen);
        bundle.putInt("count", value);
        firebaseAnalytics.logEvent("invite", bundle);
    }

    public static void levelEnd(String level, String stage, String event, int score, boolean isFinished) {
        // Records the level as a Crashlytics custom key so that later crash reports show the last
        // level ended; crashlytics must already be set by init.
        crashlytics.setCustomKey("level_end", level);

        Bundle bundle = new Bundle();
        bundle.putString("level", level);
        bundle.putInt("score", score);
        bundle.putBoolean("success", isFinished);

        firebaseAnalytics.logEvent("level_end", bundle);
    }

    public static void levelStart(String level, String stage, String event) {

        // Overwrites the "level_start" crash key on each call, so a report shows only the most
        // recent level started.
        crashlytics.setCustomKey("level_start", level);

        Bundle bundle = new Bundle();
        bundle.putString("level", level);
        firebaseAnalytics.logEvent("level_start", bundle);
    }

    public static void logException(Exception e) {
        try {
            // Any failure while reporting is swallowed, so callers inside their own catch blocks
            // never get a second exception.
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception ex) {

        }
    }

    public static void login(String method, String rid, boolean success) {
        Bundle bundle = new Bundle();
        bundle.putString("screen", rid);
        bundle.putBoolean("success", success);
        firebaseAnalytics.logEvent("login", bundle);
    }

    public static void notifNotSentEventFor(String dayKey, String alarmType, String reason) {
        Bundle bundle = new Bundle();
        bundle.putString("day", dayKey);
        bundle.putString("type", alarmType);
        bundle.putString("reason", reason);
        firebaseAnalytics.logEvent("alarm_not_sent_", bundle);
    }

    public static void notifSentEventFor(String dayKey, String alarmType, String alarmName, String graphic) {
        Bundle bundle = new Bundle();
        bundle.putString("day", dayKey);
        bundle.putString("type", alarmType);
        bundle.putString("name", alarmName);
        bundle.putString("graphic", graphic);
        firebaseAnalytics.logEvent("alarm_sent_", bundle);
    }

    public static void offerwallEventFor(String offerwallStatus, String offerwallType) {

        Bundle bundle = new Bundle();
        bundle.putString("status", offerwallStatus);
        bundle.putString("offerwallType", offerwallType);
        firebaseAnalytics.logEvent("offerwallAds", bundle);

    }

    public static void purchase(boolean isValidTransaction, float price, String currencycode, String name, String type, String receiptBase64Str, String transactionId, String packageName, String skuId) {
        // Invalid transactions send nothing to either Adjust or Firebase.
        if (!isValidTransaction) {
            return;
        }
        AdjustEvent adjustEvent = new AdjustEvent("");
        // The float price widens to double for both the Adjust revenue and the Firebase "value",
        // so 0.99f is sent as about 0.9900000095367432.
        adjustEvent.setRevenue((double)price, currencycode);
        Adjust.trackEvent(adjustEvent);
        Bundle bundle = new Bundle();
        bundle.putDouble("value", price);
        bundle.putString("currency", currencycode);
        bundle.putString("transaction_id", transactionId);
        firebaseAnalytics.logEvent("purchase", bundle);
    }

    public static void purchaseBegin(float price, String currencycode, String name, String type, String value) {
        Bundle bundle = new Bundle();
        bundle.putDouble("value", price);
        bundle.putString("currency", currencycode);
        firebaseAnalytics.logEvent("begin_checkout", bundle);
    }

    public static void rating(int stars, String screen) {
        Bundle bundle = new Bundle();
        bundle.putInt("rate", stars);
        bundle.putString("item_name", screen);
        firebaseAnalytics.logEvent("rating", bundle);
    }

    public static void refIdMissing(int rid){
        boolean isOnline = AppInfo.isOnline();
        Bundle bundle = new Bundle();
        bundle.putInt("level", rid);
        bundle.putBoolean("online", isOnline);
        firebaseAnalytics.logEvent("RefIdMissing", bundle);
    }

    public static void screenView(String screenName) {
        // Stores the current screen as a crash key as well as logging it, so crash reports carry
        // the last screen viewed.
        crashlytics.setCustomKey("screen", screenName);

        Bundle bundle = new Bundle();
        bundle.putString("item_name", screenName);
        firebaseAnalytics.logEvent("view_item", bundle);
    }

    public static void sendFirebaseCustomEvent(String eventName, String refId) {
        Bundle bundle = new Bundle();
        bundle.putString("refid", refId);
        // Uses the same fixed "gid", "cli" and version code values that triggerAdjustEvent adds to
        // Adjust events, but here they are ints rather than strings.
        bundle.putInt("gid", 39);
        bundle.putInt("cli", 0);
        bundle.putInt("b", AppInfo.getVersionCode());
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    public static void sendFirebaseErrorEvents(String updatedEvent, String spriteName) {
        Bundle bundle = new Bundle();
        bundle.putString("SpriteName", spriteName);
        firebaseAnalytics.logEvent(updatedEvent, bundle);
    }

    public static void sendFirebasePositionEvents(String updatedEvent, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", screenName);
        firebaseAnalytics.logEvent(updatedEvent, bundle);
    }

    public static void sendFirebaseScreenErrorEvent(String updateObj) {
        Bundle bundle = new Bundle();
        bundle.putString("Updating", updateObj);
        firebaseAnalytics.logEvent("ScreenUpdateError", bundle);
    }

    /**
     * Shared Crashlytics handle set by init. sendReport catches its absence, but levelStart,
     * levelEnd, screenView, setDeviceInfo and setUserId call it directly.
     */
    public static com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics;

    public static void sendReport(String message) {
        try {
            // Any exception here, including a null handle before init, is turned into a debug
            // counter rather than thrown.
            crashlytics.log(message);
        } catch (Exception e) {
            TrackingManager.trackCounterImmediate("debug", "analytics_error_sendReport", "", "", "", "", "", "", "");
        }
    }

    public static void setAppOpen() {
        try {
            Bundle bundle = new Bundle();
            // Logged with an empty bundle; failures, including a missing init, go to a debug
            // counter instead.
            firebaseAnalytics.logEvent("app_open", bundle);
        } catch (Exception e) {
            TrackingManager.trackCounterImmediate("debug", "analytics_error", "", "", "", "", "", "", "");
        }
    }

    public static void setDeviceInfo(String cpuArch, String deviceWidth, String deviceHeight, String deviceName, String deviceId, String country, String isOnline) {
        crashlytics.setCustomKey("cpu_arch", cpuArch);
        // Concatenating with "" turns a null value into the text "null" rather than passing null
        // to Crashlytics.
        crashlytics.setCustomKey("device_width", "" + deviceWidth);
        crashlytics.setCustomKey("device_height", "" + deviceHeight);
        crashlytics.setCustomKey("device_model", deviceName);
        crashlytics.setCustomKey("country", country);
        crashlytics.setCustomKey("online", "" + isOnline);
    }

    public static void setFirebaseAnalyticsUserId(String id) {
        firebaseAnalytics.setUserId(id);
    }

    public static void setFirebaseAppInstanceId(String instanceId) {
        // The id is stored before the callback is built, so it stays set even if building or
        // sending the JSON fails.
        firebaseAppInstanceId = instanceId;

        try {
            // The callback payload has the form
            // {"route":"psUtil","action":"firebaseAppInstanceId","data":"<id>"}; a null id is sent
            // as the string "null".
            JSONObject obj = new JSONObject();
            obj.put("route", "psUtil");
            obj.put("action", "firebaseAppInstanceId");
            obj.put("data", "" + firebaseAppInstanceId);
            GameBridge.sendCallBack(obj.toString());
        } catch (Exception e) {}
    }

    public static void setUserId(String id) {
        // Sets both the Crashlytics user id and an "rid" key to the same value, so reports can be
        // searched either way.
        crashlytics.setUserId(id);
        crashlytics.setCustomKey("rid", id);
    }

    public static void setUserProperty(String key, String value) {
        if (firebaseAnalytics == null) {
            Log.i("Crossword GO!", "setUserProperty: firebase analytics not initialized");
            return;
        }

        firebaseAnalytics.setUserProperty(key, value);
    }

    public static void share(String method, String screen, String item, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString("method", method);
        bundle.putString("item_name", screen);
        bundle.putString("content_type", item);
        bundle.putString("item_id", itemId);
        firebaseAnalytics.logEvent("share", bundle);
    }

    public static void signUp(String method, String rid, boolean success) {
        Bundle bundle = new Bundle();
        bundle.putString("method", method);
        bundle.putString("rid", rid);
        bundle.putBoolean("success", success);
        firebaseAnalytics.logEvent("sign_up", bundle);
    }

    public static void syncFabricEvent(String event, String message){

    }

    public static void triggerAdjustCustomEvent(String refId, String gcmValue, String kontagentUDID) {
        SharedPreferences sharedpreferences = activity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);
        // The key joins token and refId; for example, token "abc" with refId "42" gives "abc_42".
        // Each pair is sent at most once while the preferences persist, and the flag is written
        // only after triggerAdjustEvent returns.
        String key = gcmValue + "_" + refId;
        if(sharedpreferences!=null && !sharedpreferences.getBoolean(key,false)){
            triggerAdjustEvent(refId, gcmValue, kontagentUDID);

            SharedPreferences.Editor edit = sharedpreferences.edit();
            edit.putBoolean(key,true);
            edit.apply();
        }
    }


    public static void triggerAdjustEvent(String refId, String gcmValue, String kontagentUDID) {

        // Sends unconditionally, since deduplication lives in triggerAdjustCustomEvent. The ts
        // value is attached as both a callback and a partner parameter, so it reaches server
        // callbacks and partners alike.
        AdjustEvent adjustEvent = new AdjustEvent(gcmValue);
        adjustEvent.addPartnerParameter("refid", refId);
        adjustEvent.addPartnerParameter("gid", "39");
        adjustEvent.addPartnerParameter("cli", "0");
        adjustEvent.addPartnerParameter("b", ""+AppInfo.getVersionCode());
        adjustEvent.addCallbackParameter("ts", kontagentUDID);
        adjustEvent.addPartnerParameter("ts", kontagentUDID);
        Adjust.trackEvent(adjustEvent);
        Log.d("Crossword GO!", "Adjust: firing adjust event with refid::"+refId);
    }

    public static void triggerAdsAdjustEvents(String adjustToken){
        // Carries only the fixed app parameters, with no refid, no ts and no once-only check.
        AdjustEvent adjustEvent = new AdjustEvent(adjustToken);
        adjustEvent.addPartnerParameter("gid", "39");
        adjustEvent.addPartnerParameter("cli", "0");
        adjustEvent.addPartnerParameter("b", ""+AppInfo.getVersionCode());
        Adjust.trackEvent(adjustEvent);
    }

    public static void updateVirtualCurrency(String i_type, int value, String source, String extraData) {

    }

    public static void userSyncEnd(boolean usesRefId, String method, boolean success) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasRefId", usesRefId);
        bundle.putString("action", method);
        bundle.putBoolean("success", success);
        firebaseAnalytics.logEvent("SyncEndUser", bundle);
    }

    public static void userSyncStart(boolean usesRefId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasRefId", usesRefId);
        firebaseAnalytics.logEvent("SyncStartUser", bundle);
    }

    public static void videoEventFor(String videoStatus) {
        Bundle bundle = new Bundle();
        bundle.putString("status", videoStatus);
        firebaseAnalytics.logEvent("videoAds", bundle);
    }
}
