/*
 * Static hub shared by the Android host activities and the Flutter side. init hands the main
 * activity to the other bridge singletons. The lifecycle methods pass each activity event on to
 * Flutter through CalraTro, to GameBridge and to the ads controller. handleDartCall answers
 * string-keyed queries from Dart with device, network and install facts. Most getters read
 * mainActivity or appContext, so before init they return empty or zero defaults, or throw.
 * forceUpdate runs the in-app update flow through one shared AppUpdateManager and listener, and
 * hardUpdatePending makes onResume relaunch an immediate update the user left.
 */
package app.bridge;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustDeeplink;
import com.adjust.sdk.OnAdidReadListener;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import ads.AdConfig2;
import admon.mediation.ActivityHolder;
import app.notif.AdmonBridge;
import app.notif.GameBridge;
import calratro.CalraTro;
import calratro.FlutterHostActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppInfo {
    /**
     * Every activity passed to setCurrentActivity is appended, even if already present, so the
     * same activity can appear more than once; removeActivity drops one occurrence per call.
     */
    public static ArrayList<Activity> activities = new ArrayList<>();
    public static Context appContext = null;
    public static Activity mainActivity = null;
    public static boolean appPaused = false;
    public static RequestQueue requestQueue = null;
    public static boolean appInForeground = false;
    /**
     * Milliseconds, used as both the duration and the tick interval of the timer started in init,
     * so setDelayedInitTime only has effect if called before init.
     */
    public static int delayedInitTime = 1500;
    public static String advertiserId;
    public static boolean limitAdTracking;
    public static Activity currentActivity;
    /**
     * Created lazily by checkForPendingInstall and replaced on every forceUpdate call; the in-app
     * update methods and CompleteUpdateListener all reach it through this field.
     */
    public static AppUpdateManager appUpdateManager = null;
    /**
     * Only one listener is kept: forceUpdate unregisters the previous one before registering a new
     * one, and onStop unregisters it.
     */
    public static InstallStateUpdatedListener installStateListener = null;

    /**
     * Filled from the update info when forceUpdate finds an update available; stays 0 otherwise.
     */
    public static int availableVersionCode = 0;

    /**
     * Set true just before an immediate update flow is launched and cleared when that download
     * completes; while true, every onResume calls forceUpdate("2") again.
     */
    public static boolean hardUpdatePending=false;
    /**
     * Guards the one-time "update_click" counter sent on the first DOWNLOADING state.
     */
    public static boolean updateFlowStarted=false;

    public static final AdmonBridge adsController = new AdmonBridge();

    /**
     * In seconds, the unit of getCurrentTimestamp, so the cache window in hasNetworkConnectivity
     * is counted in seconds.
     */
    public static long lastNetworkCheckTime = 0;

    /**
     * Starts true so a call inside the first cache window, before any real check, reports online.
     */
    public static boolean networkAvailable = true;

    /**
     * Only the hard value "2" sends a message; when no immediate update is started, it tells the
     * Flutter side it can go on with the game flow. Soft or other values send nothing.
     */
    public static void checkAndResumeGameFlow(String forceValue){
        if(forceValue.equals("2")){
            JSONObject js = new JSONObject();
            try {
                js.put("route", "psUtil");
                js.put("action", "updateInfraResumeGameFlow");
                // The put calls cannot fail here with literal keys, but the Flutter send stays
                // inside the try so its failures are swallowed too.
                CalraTro.sendDataToFlutterModule(js.toString(),false);
            }catch(Exception e){

            }

        }
    }

    /**
     * Called from onResume, so an immediate update still pending after the user leaves the update
     * screen is relaunched on every return to the app.
     */
    public static void checkAndTriggerPendingUpdateFlow(){
        if(hardUpdatePending){
            forceUpdate("2");
        }
    }

    /**
     * Only the success path is handled; if the update info lookup fails, nothing is reported back
     * to Dart.
     */
    public static void checkForPendingInstall() {
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(appContext);
        }
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfoResult -> {
            handleUpdateInfo(appUpdateInfoResult);
        });

    }

    /**
     * A download finished in the background is installed at once with completeUpdate. An update
     * the app had already started is resumed as a flexible flow with request code 1, which
     * onActivityResult does not track.
     */
    public static void handleUpdateInfo(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            appUpdateManager.completeUpdate();
        }
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                // Failures to relaunch the flow are swallowed, so the caller gets no signal.
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, mainActivity, 1);
            } catch (Exception e) {
            }
        }
    }

    public static String adjustInstallerNetwork = "";
    public static String installerNetwork = "";

    public static void setInstallerNetwork(String installNetwork) {
        AppInfo.installerNetwork = installNetwork;
    }

    public static Activity getActivity() {
        return mainActivity;
    }

    public static Activity getMainActivity() {
        return mainActivity;
    }

    public static AppUpdateManager getAppUpdateManager(){
        return appUpdateManager;
    }

    public static String getInstallNetwork() {
        return installerNetwork;
    }

    /**
     * A null attribution is ignored. Otherwise the network name is stored and reported once as an
     * install counter with source "adjust".
     */
    public static void setInstallerNetworkFromAdjust(AdjustAttribution attribution) {
        if (attribution==null){
            return;
        }
        try {
            adjustInstallerNetwork = attribution.network;
            TrackingManager.trackCounterNative("dialog", "", "", "install",
                    "adjust", adjustInstallerNetwork, "", "", "");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a help-center payload and sends it to the Flutter module with the true flag.
     * puzzlesSolvedValue is packed as "PuzzlesSolved^" plus the value, for example "12" gives
     * "PuzzlesSolved^12".
     */
    public static void contactUs(String message, String preferredName, String flowFrom, String type, String pnpValue, String puzzlesSolvedValue) {
        UserProfile userProfile = null;
        // Stays empty if the profile lookup throws, so the payload still goes out without a
        // tracking reference.
        String trackingRefId = "";
        try {
            userProfile = UserProfile.get();
            trackingRefId = userProfile.getTrackingRefId();
        }catch(Exception e){
                //nothing much to do
        }
        JSONObject js = new JSONObject();
        try {
            js.put("route", "helpCenter");
            js.put("theme",type);
            js.put("r",message);
            js.put("pi",userProfile.getPsId());
            js.put("tr",trackingRefId);
            js.put("g","39");
            js.put("c", "0");
            js.put("v",getVersionCode() + "");
            js.put("o",getOsVersion()+ "");
            js.put("a","");
            js.put("cc", getCountry());
            js.put("m", getDeviceModel());
            js.put("cn",userProfile.getChosenName());
            js.put("ce",userProfile.getChosenEmail());
            js.put("issue",preferredName);
            js.put("t",TrackingManager.getLastNJsTracking());
            js.put("gi",userProfile.getGameUserInfoHash());
            js.put("createdAt",userProfile.getCreated());
            js.put("email",userProfile.getEmail());
            js.put("pnp",pnpValue);
            js.put("p", "PuzzlesSolved" +"^"+puzzlesSolvedValue);
        }catch(Exception e){
        }
        CalraTro.sendDataToFlutterModule(js.toString(),true);
    }


    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The order matters: mainActivity and appContext are set first because every following init
     * and the device getters used at the end read them.
     */
    public static void init(Activity activity, FlutterEngine flutterEngine) {
        AppInfo.mainActivity = activity;
        AppInfo.appContext = activity;
        AdConfig2.init(activity);
        AnalyticsTracker.init(mainActivity);
        ServerController.setContext(mainActivity);
        FacebookBridge.setActivity(mainActivity);
        Experiment.setContext(mainActivity);
        TrackingManager.setContext(mainActivity);
        UserProfile.setContext(mainActivity);
        PsRuntime.init(mainActivity);
        ServerTime.init(mainActivity);
        CalraTro.setActivity(mainActivity, flutterEngine);
        GameBridge.setCallsPostPSUtilInit();
        NotificationPermission.init(mainActivity);
        // Both callbacks are empty, so this timer has no effect beyond running for
        // delayedInitTime.
        new CountDownTimer(delayedInitTime, delayedInitTime) {
            public void onTick(long millisUntilFinished) {
                //not used
            }
            public void onFinish() {

            }
        }.start();
        try {
            Experiment.get();
            TrackingManager.get();
        }catch(Exception e){
            e.printStackTrace();
        }
        // Runs last because width, height and country need mainActivity, and device id and online
        // state need appContext.
        AnalyticsTracker.setDeviceInfo(getCpuArch(), getDeviceWidth() + "", getDeviceHeight() + "", getDeviceModel(), getDeviceId(), getCountry(), isOnline() + "");
    }

    public static void initAdsSdk() {
        adsController.init(mainActivity);
    }

    /**
     * The ads SDK is set up on the UI thread whatever thread initAds is called from.
     */
    public static void initAds() {
        mainActivity.runOnUiThread(() -> initAdsSdk());
    }

    /**
     * Silent and vibrate ringer modes both count as muted. If the audio service lookup throws, the
     * exception is logged and sound is reported playable.
     */
    public static boolean isSoundPlayable() {
        boolean isSilentMode = false;
        try {
            AudioManager audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                isSilentMode = true;
            }
        }catch(Exception e){
            AnalyticsTracker.logException(e);
        }
        return !isSilentMode;
    }

    public static String getAndroidId() {
        String androidId = "";
        androidId = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("Crossword GO!", "Android id for user:" + androidId);
        return androidId;
    }

    public static boolean getAppPaused() {
        return appPaused;
    }

    /**
     * Returns the SIM country code, or an empty string when there is no activity or the telephony
     * lookup throws.
     */
    public static String getCountry() {
        String country = "";
        if (mainActivity == null) {
            Log.i("Crossword GO!", "Activity not set in getCountry");
            return country;
        }
        try {
            country = ((TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        }catch(Exception e) {
            AnalyticsTracker.logException(e);
        }
        return country;
    }

    /**
     * Returns the secure Android id; an empty string only when appContext is not yet set.
     */
    public static String getDeviceId() {
        String deid = "";
        if (appContext == null) {
            Log.i("Crossword GO!", "Context not set in getDeviceId");
            return deid;
        }
        deid = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deid;
    }

    public static boolean getLimitAdTracking() {
        return limitAdTracking;
    }

    public static void setLimitAdTracking(boolean limit_ad_tracking) {
        limitAdTracking = limit_ad_tracking;
    }

    public static String getNotifTypeOpenedFrom() {
        return GameBridge.getNotifTypeOpenedFrom();
    }

    /**
     * Returns 0 when there is no context or the package lookup fails, so callers cannot tell a
     * failure from a real 0.
     */
    public static int getVersionCode() {
        int vc = 0;
        if (appContext == null) {
            Log.i("Crossword GO!", "Context not set in getVersionCode");
            return vc;
        }
        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            vc = pInfo.versionCode;
        } catch (Exception e) {
        }
        return vc;
    }

    public static boolean isActualAppResume() {
        // false only while both the main activity and the Flutter host activity are in the foreground
        return !(appInForeground && FlutterHostActivity.resumed);
    }

    /**
     * Goes through the cached check, so the answer can be up to five seconds old.
     */
    public static boolean isOnline() {
        if (AppInfo.hasNetworkConnectivity() == false) {
            return false;
        }
        return true;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Returns 0 when the window service or display lookup fails.
     */
    public static float getDeviceRefreshRate() {
        float refreshRate = 0;
        try {
            WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            refreshRate = windowManager.getDefaultDisplay().getRefreshRate();
        } catch (Exception e) {
            AnalyticsTracker.logException(e);
        }
        return refreshRate;
    }

    /**
     * Returns 0 before init. Otherwise the pixel height reported by the default display's metrics.
     */
    public static int getDeviceHeight() {
        if (mainActivity == null) {
            Log.i("Crossword GO!", "Activity not set in getDeviceHeight");
            return 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        return height;
    }

    public static int getDeviceWidth() {
        if (mainActivity == null) {
            Log.i("Crossword GO!", "Activity not set in getDeviceWidth");
            return 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        return width;
    }

    /**
     * The result is cached for five seconds. With the last check at 1000 s, a call at 1003 s
     * returns the cached value and a call at 1005 s queries ConnectivityManager again. Any active
     * network counts as online, whether or not it actually reaches the internet.
     */
    public static boolean hasNetworkConnectivity() {
        final long currTime = AppInfo.getCurrentTimestamp();
        final long lastCheckTimeOffset = 5;
        if ((currTime - AppInfo.lastNetworkCheckTime) < lastCheckTimeOffset) {
            return networkAvailable;
        }
        if (appContext == null) {
            Log.i("Crossword GO!", "Context not set in hasNetworkConnectivity");
            // Returns before lastNetworkCheckTime is updated, so the next call checks again
            // instead of serving a cached false.
            return false;
        }
        lastNetworkCheckTime = currTime;
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            networkAvailable = false;
        } else {
            networkAvailable = true;
        }
        return networkAvailable;
    }

    public static String getCacheDirPath() {
        return appContext.getCacheDir().getAbsolutePath();
    }

    public static String getFilesDirPath() {
        return appContext.getFilesDir().getAbsolutePath();
    }

    /**
     * The parent of the cache directory is the app's private data directory.
     */
    public static String getBaseDirPath() {
        return appContext.getCacheDir().getParent();
    }

    /**
     * Returns null when the external cache directory is unavailable, because getParent on null
     * throws and the exception is swallowed.
     */
    public static String getExternalBaseDirPath() {
        String extPath = null;
        try {
            extPath = appContext.getExternalCacheDir().getParent();
        } catch (Exception e) {
        }
        return extPath;
    }

    /**
     * min is inclusive and max exclusive: min 2 and max 5 scale a random value in [0, 1) by 3,
     * truncate it to 0, 1 or 2, and return 2, 3 or 4. Equal bounds return min.
     */
    public static int getRandomIntInRange(int min, int max) {
        return min + (int) (Math.random() * (max - min));
    }

    /**
     * Asynchronous: nothing is returned here; the id reaches Dart later through sendAdjustIdToDart
     * when Adjust invokes the listener.
     */
    public static void getAdjustId() {
        Adjust.getAdid(new OnAdidReadListener() {
            @Override
            public void onAdidRead(String adid) {
                AppInfo.sendAdjustIdToDart(adid);
            }
        });
    }

    public static void sendAdjustIdToDart(String adjustId) {
        try {
            JSONObject js = new JSONObject();
            js.put("route", "native");
            js.put("action", "adjustIdCallback");
            js.put("adjustId", adjustId);
            // Sent with the three-argument form, the same as the advertising id reply in
            // fetchAdvId.
            CalraTro.sendDataToFlutterModule(js.toString(), false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uptime since boot in whole seconds, including time asleep.
     */
    public static int getSystemUpTime() {
        return (int) (SystemClock.elapsedRealtime()/1000);
    }

    public static int getOsCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCpuArch() {
        return Build.CPU_ABI;
    }

    /**
     * Returns the version name, or "0" when there is no activity. If the package lookup throws,
     * "0" is kept.
     */
    public static String getBuildVersion() {
        String vname = "0";
        if (mainActivity == null) {
            Log.i("Crossword GO!", "Activity not set in contactUs");
            return vname;
        }
        try {
            PackageInfo pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
            vname = pInfo.versionName;
        } catch (Exception e) {

        }
        return vname;
    }

    /**
     * getApplicationInfo throws for a package that is not installed, so reaching the next line
     * means it exists.
     */
    public static boolean isAppInstalled(String packageName) {
        boolean isInstalled = false;
        try {
            PackageManager pm = appContext.getPackageManager();
            pm.getApplicationInfo(packageName, 0);
            isInstalled = true;
        } catch (Exception e) {
        }
        return isInstalled;
    }

    /**
     * Must run on a thread with a Looper; showMessage posts it to the UI thread for that reason.
     */
    public static void showToast(String message) {
        Toast toast = Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Skipped with only a log line when the activity is missing or finishing, so no toast is tied
     * to a dying window.
     */
    public static void showMessage(String message) {
        if (mainActivity != null && !mainActivity.isFinishing()) {
            mainActivity.runOnUiThread(() -> AppInfo.showToast(message));
        } else {
            Log.i("Crossword GO!", "Activity not set in showMessage");
        }
    }

    public static void showAlert(String title, String message) {
        if (mainActivity!=null && !mainActivity.isFinishing()) {
            Log.i("Crossword GO!", "Showing Alert " + title + message);
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(AppInfo.getMainActivity());
                    // The dialog closes with the back button or OK but, per the next lines, not by
                    // tapping outside it.
                    builder.setMessage(message).setTitle(title).setCancelable(true).setPositiveButton("OK", (dialog, id) -> dialog.dismiss());
                    Dialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
        } else {
            Log.i("Crossword GO!", "Activity not set in showAlert");
        }
    }

    public static void handleNotifClick(Bundle extras) {
        GameBridge.handleNotifClick(extras);

    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public static long getCurrentServerTime() {
        return ServerTime.getCurrentTime();
    }
    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimestamp() {
        return AppInfo.getCurrentTimestampMs() / 1000;
    }

    public static void onCreate(Bundle savedInstanceState) {
        GameBridge.onCreate();
    }

    public static void onStart() {
        Log.d("Crossword GO!", "activity starting");
        CalraTro.sendStateToFlutterModule("psUtil", "onStart");
        GameBridge.onStart();
    }

    /**
     * Decides between a full game restart and resetting the stored background time to 0 before the
     * state is forwarded to Flutter.
     */
    public static void onRestart(Context context) {
        Log.d("Crossword GO!", "activity re-starting");
        if (GameBridge.shouldGameRestart()) {
            GameBridge.restartGame(context);
        } else {
            GameBridge.setActivityBackgroundTime(0);
        }
        CalraTro.sendStateToFlutterModule("psUtil", "onRestart");
        GameBridge.onRestart(context);
    }

    /**
     * The flags are set before isActualAppResume is evaluated. At that point it returns false only
     * when the Flutter host activity is also resumed, so app-open tracking, the server time fetch
     * and GameBridge.onResume are skipped in that case.
     */
    public static void onResume() {
        Log.d("Crossword GO!", "activity resuming");
        AppInfo.appPaused = false;
        AppInfo.appInForeground = true;
        CalraTro.sendStateToFlutterModule("psUtil", "onResume");
        adsController.onResume(isActualAppResume());
        if (isActualAppResume()) {
            AnalyticsTracker.setAppOpen();
            ServerTime.fetchServerTime();
            GameBridge.onResume();
        }
        AnalyticsTracker.sendReport("App resumed");

        checkAndTriggerPendingUpdateFlow();

    }

    /**
     * Unregistering the install listener means update progress during the stop is not tracked
     * until forceUpdate registers a new listener.
     */
    public static void onStop() {
        AppInfo.appInForeground = false;
        CalraTro.sendStateToFlutterModule("psUtil", "onStop");
        GameBridge.onStop();
        if(appUpdateManager!=null && installStateListener!=null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    public static void onDestroy() {
        CalraTro.sendStateToFlutterModule("psUtil", "onDestroy");
        GameBridge.onDestroy();
    }

    /**
     * appPaused is set before forwarding so getAppPaused already reads true while the other
     * modules handle the pause.
     */
    public static void onPause() {
        AppInfo.appPaused = true;
        CalraTro.sendStateToFlutterModule("psUtil", "onPause");
        adsController.onPause(true);
        GameBridge.onPause();
        AnalyticsTracker.sendReport("App paused");
    }

    public static void onBackPressed() {
        CalraTro.sendStateToFlutterModule("psUtil", "onBackPressed");
        GameBridge.onBackPressed();
    }

    public static void handleNewIntent(Intent intent) {
            Log.d("Crossword GO!", "Adjust log: the deeplinkg parameters: " + intent.getDataString());
            Uri data = intent.getData();
            // The intent's data URI is handed to Adjust with appContext so deep-link attribution
            // can be recorded.
            Adjust.processDeeplink(new AdjustDeeplink(data), appContext);
    }

    /**
     * GameBridge gets the first chance at the result. The speech branch for request code 100 runs
     * only when a Facebook callback manager exists and did not handle the result.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Crossword GO!", "force update: on activity result: requestCode " + requestCode + " resultCode"+resultCode);
        boolean consumed = GameBridge.onActivityResult(requestCode, resultCode, data);
        CallbackManager cbManager = FacebookBridge.getCallbackManager();
        if (!consumed && cbManager != null && !cbManager.onActivityResult(requestCode, resultCode, data)) {
            if (requestCode == 100) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // we have speech input
                    List<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Takes the first recognized alternative; the result is only logged.
                    String inputText = text.get(0);
                    Log.i("Crossword GO!", "Result of speech input:" + inputText);
                    consumed = true;
                }
            }
        }
        // Request codes 101 and 102 are the flexible and immediate update flows launched by
        // forceUpdate. A cancel there is tracked as a soft or hard "close". Because a result
        // handled by Facebook leaves consumed false, this check still runs in that case.
        if(!consumed){
            if(requestCode == 101 || requestCode == 102){
                if(resultCode == Activity.RESULT_CANCELED){
                    String forceValue = requestCode==101  ? "soft" :  "hard";
                    TrackingManager.trackCounterNative("dialog", "force_update", "close", forceValue,
                            getVersionCode()+"","","","","");
                }
            }
        }
    }

    /**
     * Posts to the UI thread because the dialog must be built there; the Install button finishes
     * the update through CompleteUpdateListener.
     */
    public static void popupSnackbarForCompleteUpdate() {
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
               showCompleteUpdateDialog();
            }
        });
    }

    public static void showCompleteUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setMessage("New update is ready!").setTitle("Download Completed");
        builder.setPositiveButton("Install", new CompleteUpdateListener());
        builder.create().show();
    }

    /**
     * Failures, such as no app able to open the URI, are printed and otherwise ignored.
     */
    public static void openUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mainActivity.startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called for every activity the app shows, so currentActivity always points at the latest one.
     * When the game's own activity class is not yet known, no activity is recorded as an ad.
     */
    public static void setCurrentActivity(Activity activity) {
        AppInfo.currentActivity = activity;
        AppInfo.activities.add(activity);
        GameBridge.setCurrentActivity(activity);
        // A screen other than the game's own is an ad's: the ad SDK puts its close button there.
        Class<?> gameActivityClass = ActivityHolder.Companion.getInstance().getActivityClass();
        if (gameActivityClass != null && activity.getClass() != gameActivityClass) {
            ActivityHolder.Companion.setLastAdActivity(activity);
        }
    }

    public static void setDelayedInitTime(int timeInMs) {
        delayedInitTime = timeInMs;
    }

    public static void removeActivity(Activity activity) {
        if (AppInfo.activities.contains(activity)) {
            AppInfo.activities.remove(activity);
        }
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Built lazily once on the application context, so the queue is not tied to any single
     * activity.
     */
    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mainActivity.getApplicationContext(), new HurlStack());
        }
        return requestQueue;

    }

    /**
     * Returns false when the package has no launcher entry, such as when it is not installed.
     */
    public static boolean launchAnotherGame(String pkg) {
        PackageManager packageManager = appContext.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(pkg);
        if (launchIntent != null) {
            appContext.startActivity(launchIntent);
            return true;
        }
        return false;
    }

    /**
     * "0" does nothing, "1" requests a flexible update with request code 102's sibling 101, and
     * "2" requests an immediate update with 102. Any other value is labeled "hard" for analytics
     * but starts no flow and only reaches checkAndResumeGameFlow. The outcome arrives
     * asynchronously: through the install listener, onActivityResult, or a resume message to
     * Flutter.
     */
    public static void forceUpdate(String forceValue) {
        Log.d("Crossword GO!", "got call in native force update function");
        if(forceValue.equals("0")){
            return;
        }
        String typeForAnalytics = forceValue.equals("1")  ? "soft" :  "hard";
        if(appUpdateManager!=null && installStateListener!=null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
        // A fresh manager is created on each call so the new listener and info request use the
        // same instance that getAppUpdateManager returns.
        appUpdateManager = AppUpdateManagerFactory.create(appContext);
        // Captures forceValue, so state updates are labeled with the type of the call that
        // registered this listener.
        installStateListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                AppUpdateManager appUpdateManager = AppInfo.getAppUpdateManager();
                appUpdateManager.getAppUpdateInfo();
                Log.i("Crossword GO!","force update install start");
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    if(!forceValue.equals("0")){
                        try {
                            // A soft update installs at once on download. The hard path first
                            // clears hardUpdatePending so onResume stops relaunching the flow.
                            if(forceValue.equals("1")) {

                                appUpdateManager.completeUpdate();
                                TrackingManager.trackCounterNative("dialog", "force_update", "install_success", "soft",
                                        getVersionCode()+"","","","","");

                            }else {
                                setHardUpdatePending(false);
                                appUpdateManager.completeUpdate();

                                TrackingManager.trackCounterNative("dialog", "force_update", "install_success", "hard",
                                        getVersionCode()+"","","","","");
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else if(state.installStatus()==InstallStatus.DOWNLOADING){
                    // DOWNLOADING arrives repeatedly during one download, so the flag makes
                    // "update_click" count once.
                    if(!isUpdateFlowStarted()) {
                        TrackingManager.trackCounterNative("dialog", "force_update", "update_click", typeForAnalytics,
                                getVersionCode() + "", "", "", "", "");
                        setUpdateFlowStarted(true);
                    }
                } else if (state.installStatus() == InstallStatus.FAILED) {
                    TrackingManager.trackCounterNative("dialog", "force_update", "fail", typeForAnalytics,
                            getVersionCode()+"","","","","");
                } else if (state.installStatus() == InstallStatus.CANCELED) {
                    TrackingManager.trackCounterNative("dialog", "force_update", "cancel", typeForAnalytics,
                            getVersionCode()+"","","","","");
                }
            }
        };
        Log.i("Crossword GO!", "this is force update v "+forceValue);
        appUpdateManager.registerListener(installStateListener);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(result -> {
            try {
               Log.i("Crossword GO!", "force update start " + result.updateAvailability());
            // In each case below where no flow is started, checkAndResumeGameFlow runs so a
            // waiting hard-update caller on the Flutter side is not left blocked.
            if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE){
                Log.i("Crossword GO!", "force update available");
                availableVersionCode = result.availableVersionCode();
                if(!forceValue.equals("0")) {
                    // A flexible flow needs both the soft value and permission for that type; a
                    // hard request whose immediate type is not allowed falls to the else branch.
                    if (result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) && forceValue.equals("1")) {
                        Log.i("Crossword GO!", "force update flexible");
                        appUpdateManager.startUpdateFlowForResult(result, AppUpdateType.FLEXIBLE, mainActivity, 101);
                        TrackingManager.trackCounterNative("dialog", "force_update", "view", "soft",
                                getVersionCode()+"","","","","");
                    } else if (result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) && forceValue.equals("2")) {
                        Log.i("Crossword GO!", "force update immediate");
                        // Set before launching so that if the user leaves the immediate screen,
                        // the next onResume starts it again.
                        setHardUpdatePending(true);
                        appUpdateManager.startUpdateFlowForResult(result,AppUpdateType.IMMEDIATE, mainActivity, 102);
                        TrackingManager.trackCounterNative("dialog", "force_update", "view", "hard",
                                getVersionCode()+"","","","","");
                    }else{
                        checkAndResumeGameFlow(forceValue);
                    }
                }else{
                    Log.i("Crossword GO!", "force update not starting:" + forceValue);
                    checkAndResumeGameFlow(forceValue);
                }
            }else{
                Log.i("Crossword GO!", "force update no update available:" + forceValue);
                checkAndResumeGameFlow(forceValue);
            }
            }catch(Exception e){
                e.printStackTrace();
                checkAndResumeGameFlow(forceValue);
            }

        }).addOnFailureListener(e -> {
            Log.i("Crossword GO!","force update failed");
            e.printStackTrace();
            checkAndResumeGameFlow(forceValue);
        });
    }

    /**
     * Masks uiMode down to the night bits; only an explicit night setting counts as dark, and
     * undefined is treated as light.
     */
    public static boolean isDarkTheme(){
        int nightModeFlags =
                appContext.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                return true;

            case Configuration.UI_MODE_NIGHT_NO:
                return false;

            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                return false;
        }
        return false;
    }

    /**
     * Estimates the diagonal in inches from pixels over densityDpi. 720x1280 at 320 dpi gives 2.25
     * and 4 inches, a diagonal of about 4.59, which is below the 5.7 threshold, so false.
     */
    public static boolean isTablet(){
            DisplayMetrics dm = new DisplayMetrics();
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            double x = Math.pow((double) dm.widthPixels/dm.densityDpi,2);
            double y = Math.pow((double) dm.heightPixels/dm.densityDpi,2);
            double screenInches = Math.sqrt(x+y);
             return screenInches >= 5.7;
    }

    /**
     * The advertising id lookup blocks and the Google Play services client refuses to run on the
     * main thread, so it runs in the background task and the reply to Flutter is sent from
     * onPostExecute on the UI thread.
     */
    public static void fetchAdvId() {
        new AsyncTask<Void, Void, Void>(){

            // Stays empty and isLAT stays false if the lookup throws, and those defaults are still
            // sent to Flutter.
            String adId = "";
            boolean isLAT = false;

            @Override
            protected Void doInBackground(Void... voids) {
                Log.i("Crossword GO!","advid: trying to retrieve adv id:");
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppInfo.getAppContext());
                    adId = adInfo.getId();
                    isLAT = adInfo.isLimitAdTrackingEnabled();
                    setAdvertiserId(adId);
                    setLimitAdTracking(isLAT);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("route", "native");
                    jsonObject.put("action", "blockingCalls");
                    jsonObject.put("advertiserId", adId);
                    jsonObject.put("isLimitAdTracking", isLAT);
                    jsonObject.put("deviceId", getDeviceId());
                    CalraTro.sendDataToFlutterModule(jsonObject.toString(), false, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.execute();
    }

    public static String getAdvertiserId() {
        return advertiserId;
    }

    /**
     * Divides total bytes by 1048576 to get MiB: 4294967296 bytes gives 4096.
     */
    public static long getTotalMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long totalMemory = mi.totalMem / 1048576L;
        return totalMemory;
    }

    public static void setAdvertiserId(String advertiserId) {
        AppInfo.advertiserId = advertiserId;
    }

    public static void setHardUpdatePending(boolean hardUpdatePending) {
        AppInfo.hardUpdatePending = hardUpdatePending;
    }

    public static boolean isUpdateFlowStarted() {
        return updateFlowStarted;
    }

    public static void setUpdateFlowStarted(boolean updateFlowStarted) {
        AppInfo.updateFlowStarted = updateFlowStarted;
    }

    /**
     * True while either the main activity or the Flutter host activity is in the foreground.
     */
    public static boolean isOnAnyAppActivity(){
        return (appInForeground || FlutterHostActivity.resumed);
    }

    /**
     * Battery charge as a percentage from BatteryManager.
     */
    public static int getBatteryLevel() {
        BatteryManager bm = (BatteryManager) mainActivity.getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * Dispatches on argument "a" and always answers with a string. Numbers and booleans are
     * converted with string concatenation, and an unknown action gives null. Actions that only
     * start work (forceUpdate, updateInfraCheckPendingInstall, getAdjustId) return the default
     * "true", and their real results reach Dart later through separate messages.
     */
    public static String handleDartCall(MethodCall call) {
        String returnVal = "true";
        String action = call.argument("a");
        Log.i("Crossword GO!", "flutter handle Dart Call - action:" + action);
        switch (action) {
            case "getAdvertiserId":
                returnVal = getAdvertiserId();
                break;
            case "getNotifTypeOpenedFrom":
                returnVal = getNotifTypeOpenedFrom();
                break;
            case "getTotalMemory":
                returnVal = getTotalMemory()+"";
                break;
            case "getDeviceId":
                returnVal = getDeviceId();
                break;
            case "getDeviceRefreshRate":
                returnVal = getDeviceRefreshRate()+"";
                break;
            case "getCountry":
                returnVal = getCountry();
                break;
            case "getDeviceHeight":
                returnVal = getDeviceHeight() + "";
                break;
            case "isOnline":
                returnVal = AppInfo.isOnline()+"";
                break;
            case "forceUpdate":
                // The update type comes from the call's "type" argument and is passed to
                // forceUpdate unchanged, so it must be "0", "1" or "2" for a defined outcome.
                String updateType = call.argument("type");
                forceUpdate(updateType);
                break;
            case "getDeviceWidth":
                returnVal = getDeviceWidth() + "";
                break;
            case "getDeviceModel":
                returnVal = getDeviceModel();
                break;
            case "isDarkMode":
                returnVal = isDarkTheme() + "";
                break;
            case "installNetwork":
                returnVal = getInstallNetwork();
                break;
            case "versionCode":
                returnVal = getVersionCode() + "";
                break;
            case "isLastInstallSourceFromDT":
                returnVal = AppInfo.isLastInstallSourceFromDT()+"";
                break;
            case "updateInfraCheckPendingInstall":
                AppInfo.checkForPendingInstall();
                break;
            case "getDeviceManufacturer":
                returnVal = AppInfo.getDeviceManufacturer();
                break;
            case "getAdjustId":
                AppInfo.getAdjustId();
                break;
            case "getOsVersion":
                returnVal = getOsVersion();
                break;
            case "getShortCutClickType":
                returnVal = getShortCutClickType();
                break;
            default:
                returnVal = null;
                break;
        }
        return returnVal;
    }

    /**
     * API 30 and later read the installer from getInstallSourceInfo, older versions from
     * getInstallerPackageName. String.valueOf turns a missing installer into "null", which is then
     * looked up in InstallerWhitelist like any other name.
     */
    public static boolean isLastInstallSourceFromDT() {
        String installer = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
           try {
               // A NameNotFoundException here is logged and leaves installer empty.
               installer = String.valueOf(appContext.getPackageManager().getInstallSourceInfo(appContext.getPackageName()).getInstallingPackageName());
           }catch(PackageManager.NameNotFoundException e){
               AnalyticsTracker.logException(e);
           }
        }else{
            try {
                installer = String.valueOf(appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName()));
            }catch(Exception e){
                AnalyticsTracker.logException(e);
            }
        }
        Log.d("ignite : install source: ", installer);
        return InstallerWhitelist.installerPackages.contains(installer);
    }

    public static String getShortCutClickType() {
        return GameBridge.getShortCutClickType();
    }
}
