/*
 * Static glue between the Android activity, the Flutter module, local notifications, Adjust and
 * the privacy-consent experiment. Native events are packed into small JSON messages with "route"
 * and "action" keys and pushed to Flutter through CalraTro.sendDataToFlutterModule. Calls from
 * Dart arrive in handleDartCall, which dispatches on the "a" argument. All state lives in static
 * fields shared by every call. setActivity stores the context and activity that later calls read,
 * and onStop records the background time that shouldGameRestart compares against.
 */
package app.notif;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.adjust.sdk.Adjust;
import com.applovin.mediation.ads.MaxAdView;
import com.safedk.android.utils.Logger;

import in.mellavo.AlarmReceiver;
import in.mellavo.crossword.go.MainActivity;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.AnalyticsTracker;
import app.bridge.AppInfo;
import app.bridge.ContextHolder;
import app.bridge.Experiment;
import app.bridge.TrackingManager;
import app.cydara.SharedDataBridge;
import calratro.CalraTro;
import res.ColorIds;
import res.DrawableIds;
import res.IconIds;
import res.StringIds;

public class GameBridge {
	/**
	 * Name of the local notification that opened the app; handleIntent clears it on each intent
	 * and refills it only for extras with from "local".
	 */
	public static String notifName = "";
	/**
	 * Holds "WW" until handleIntent first runs; after that it is "PP" unless the intent carried a
	 * shortcutIconType extra.
	 */
	public static String shortcutType = "WW";
	public static Context appContext;
	/**
	 * Last push token handed to Adjust, kept so the same token is not sent twice.
	 */
	public static String pushToken="";
	public static MainActivity mainActivity;
	/**
	 * Stays null if GameData.get throws during setActivity.
	 */
	public static GameData experimentConfig;
	/**
	 * Tri-state: null means not yet computed; otherwise it holds the first result of
	 * isCMPVariantUser for the rest of the process.
	 */
	public static Boolean cmpConsentCache=null;
	/**
	 * Raw map filled from Dart by parseExperimentData; the code reads only the cmpConsentKey
	 * entry, as an Integer.
	 */
	public static HashMap experimentValues = new HashMap();
	public static String cmpConsentKey="cmp_consent";



	/**
	 * The data string is forwarded to the Flutter module as is, with the same flags as the
	 * one-argument overload.
	 */
	public static boolean sendCallBack(String jsFunctionName, String data)
	{
		CalraTro.sendDataToFlutterModule(data, false,true);
		return true;
	}
	public static void downloadFile(String p1, String p2, String p3, String p4, String p5)
	{

		return;
	}
	public static boolean sendCallBack(String data)
	{
		CalraTro.sendDataToFlutterModule(data, false, true);
		return true;
	}
	public static int getBuildNum()
	{
		return AppInfo.getVersionCode();
	}

	public static boolean getIsFlutterGame()
	{
		return true;
	}
	/**
	 * The context is set again before scheduling, so this works even if setActivity has not run.
	 */
	public static void setupDailyAlarm()
	{
		NotificationScheduler.setContext(appContext);
		NotificationScheduler.setupDailyAlarm();
	}
	public static boolean getDTFlag()
	{
		return false;
	}
	public static int getPushNotifLayout(boolean p1)
	{
		return 0;
	}
	public static int getPushNotifImage(boolean p1)
	{
		return 0;
	}
	public static String getNotifTypeOpenedFrom()
	{
		return notifName;
	}
	public static String getPushNotifChannelName()
	{
		return null;
	}
	public static void setCurrentActivity(Activity activity) {
	}

	/**
	 * Every holder gets the activity before GameData.get and the init calls run, since those run
	 * after the contexts are set.
	 */
	public static void setActivity(MainActivity activity)
	{
		appContext = activity;
		mainActivity = activity;
		SharedDataBridge.setActivity(activity);
		ContextHolder.setContext(activity);
		GameData.setContext(activity);
		NotificationScheduler.setContext(activity);
		AlarmReceiver.setAppLive(true);
		try {
			// A failure here is only logged, so experimentConfig keeps its earlier value (null on
			// first launch) and the remaining init steps still run.
			experimentConfig = GameData.get();
		} catch (Exception e) {
			Log.d("Crossword GO!", "game: exception while getting: " + e.getMessage());
		}
		NotificationScheduler.init();
		GameData.init(activity);
	}

	/**
	 * Flutter is told about the new token first; Adjust is updated afterwards even if building the
	 * JSON failed.
	 */
	public static void saveUpdatedFirebaseToken(String token)
	{
		try {
			JSONObject jsObject = new JSONObject();
			jsObject.put("route", "native");
			jsObject.put("action", "fcmToken");
			jsObject.put("token", token);
			CalraTro.sendDataToFlutterModule(jsObject.toString(), false, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		updateAdjustPushToken(token);
	}

	public static String getShortCutClickType()
	{
		Log.d("Crossword GO!", "click shortcut type 1.1" + shortcutType);
		return shortcutType;
	}
	public static String getForceUpdateString()
	{
		return "2";
	}

	/**
	 * Restart is needed only after a real background period longer than 15*60 = 900 timestamp
	 * units. Example: stopped at 1000 and resumed at 1901 gives 901 > 900, so true; a background
	 * time of 0 means onStop never recorded one, so false.
	 */
	public static boolean shouldGameRestart()
	{
		long currentTimeStamp = AppInfo.getCurrentTimestamp();
		long actBGTime = GameBridge.getActivityBackgroundTime();
		if(actBGTime != 0 && (currentTimeStamp - actBGTime) > 15*60)
			return true;
		return false;
	}

	public static void restartGame(Context context)
	{
		Intent launchIntent = context.getPackageManager()
				.getLaunchIntentForPackage( context.getPackageName() );
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm must be set before System.exit, because nothing in this process runs
		// afterwards; it relaunches the app 100 ms later.
		mgr.set(AlarmManager.RTC, AppInfo.getCurrentTimestampMs() + 100, pIntent);
		System.exit(2);
	}

	public static void onRestart(Context context)
	{
	}

	/**
	 * Priority: a cmp_consent value sent from Dart wins, where any value above 0 means variant and
	 * 0 or below means not. If the key is absent or its value is null, the experiment config
	 * decides. If that gives null too, the first-launch flag decides.
	 */
	public static boolean isCMPVariantUser() {
		if (experimentValues.containsKey(cmpConsentKey)) {
			Integer variant = (Integer) experimentValues.get(cmpConsentKey);
			if (variant != null) {
				return variant <= 0 ? false : true;
			}
		}
		if (experimentConfig.isValidCmpExperiment()==null){
			return GameData.firstLaunch;
		}
		return experimentConfig.isValidCmpExperiment();
	}

	/**
	 * Once computed, the answer no longer follows later cmp_consent values from Dart.
	 */
	public static boolean isCMPVariantUserCached() {

		if (cmpConsentCache == null) {
			cmpConsentCache = isCMPVariantUser();
		}
		return cmpConsentCache;
	}


	public static void updateUserPrivacyDataFromDart(String data) {
		NotificationScheduler.sendJSCallBack("gameSpecificObj.updateUserPrivacyDataFromDart", data);
	}

	/**
	 * Returns false without sending mail only when no activity has been set.
	 */
	public static boolean shareOnMail(String userId, String version,String subject) {
		if(mainActivity == null)
		{
			Log.i("Crossword GO!", "Activity not set in contactUs");
			return false;
		}
		// The version written into the mail comes from the package info, falling back to "0" when
		// the lookup fails.
		String versionName="0";
		try {
			PackageInfo pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (Exception e) {
			versionName="0";
		}
		// ACTION_SENDTO with a bare "mailto:" URI limits the chooser to apps that handle email.
		Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
		mailIntent.setData(Uri.parse("mailto:"));
		mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		String msg = "UserId: "+userId+", Version: "+versionName+", GameId: 39\n";
		msg+= "DeviceId: "+AppInfo.getDeviceId()+",OS:"+Build.VERSION.RELEASE+",Model: "+AppInfo.getDeviceModel()+",ClientId: 0, Country:"+AppInfo.getCountry()+"\n";
		msg+= "-------------------------------------\nPlease write below this line\n-------------------------------------\n";
		mailIntent.putExtra(Intent.EXTRA_TEXT,msg);
		mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
		Intent chooser = Intent.createChooser(mailIntent, null);
		startActivityLogged(mainActivity, chooser);
		return true;
	}
	public static int getLockScreenExp()
	{
		// The variant string must be a number; Integer.parseInt throws NumberFormatException
		// otherwise.
		String varString = Experiment.getChosenVariant("screen_dim");
		return Integer.parseInt(varString);
	}

	public static boolean isInLockScreenVar()
	{
		// True only for variant 1; any other number means the user is not in the lock-screen
		// variant.
		return getLockScreenExp()==1;
	}

	/**
	 * Resets the shortcut and notification state and reads the
	 * notification and shortcut extras the app was opened with.
	 * @param intent
	 */
	public static void handleIntent(Intent intent) //resetting notifName
	{
		// Both values are reset first so a later intent without extras does not report the
		// previous notification or shortcut.
		shortcutType="PP";
		notifName = "";
		Bundle extras = intent.getExtras();
		if(extras != null)
		{
			String from = extras.getString("from");
			if (from!=null && from.equals("local"))
			{
				notifName = extras.getString("notifName");
				handleNotifClick(extras);
			}
			String shortcutIconType = extras.getString("shortcutIconType");
			if(shortcutIconType != null)
			{
				shortcutType = shortcutIconType;
				// Clears the channel-ready flag that handleNotifClick and platformInitCompleted
				// poll.
				CalraTro.setChannelsInitialized(false);
				Log.d("Crossword GO!", "click shortcut type " + shortcutType);
			}
		}
	}
	/**
	 * Tracks the click once, only after the Flutter channels report ready. A timer ticks every
	 * 2000 ms for up to 20000 ms, about ten attempts plus one in onFinish. If the channels are
	 * still not ready after that, the click is not tracked. The local notifName here is read from
	 * the extras and shadows the static field.
	 */
	public static void handleNotifClick(Bundle extras){
		final String from = extras.getString("from");
		final String day = extras.getString("day");
		final String notifName = extras.getString("notifName");
		final String textOrImage = extras.getString("textOrImage");
		final String userType = extras.getString("UserType");
		final String timeType = extras.getString("timeType");
		new CountDownTimer(20000, 2000) {
			boolean tracked = false;

			public void onTick(long millisUntilFinished) {
				trackClickWhenReady();
			}

			public void onFinish() {
				trackClickWhenReady();
			}

			private void trackClickWhenReady() {
				if (!tracked && CalraTro.isChannelsInitialized()) {
					TrackingManager.trackCounter(from, "click", day, notifName, userType, textOrImage
							, timeType, "1", "");
					tracked = true;
					// Cancelling stops further ticks, and tracked guards against a tick that is
					// already queued.
					cancel();
				}
			}
		}.start();
	}
	public static String getGoogleSignInClient()
	{
		return "";
	}
	public static void onDestroy() {
	}

	public static void onStart() {
		NotificationScheduler.handleSoundStatus();
	}

	/**
	 * Clears the paused flag set in onStop, refreshes the Adjust token and sound state, then asks
	 * Flutter to fetch shared quest data.
	 */
	public static void onResume() {
		AlarmReceiver.setAppPaused(false);
		setAdjustPushToken();
		NotificationScheduler.handleSoundStatus();
		JSONObject jsObject = new JSONObject();
		try {
			jsObject.put("route", "pspn");
			jsObject.put("controller", "quests");
			jsObject.put("action", "gettingSharedData");
		} catch (Exception e){

		}
		CalraTro.sendDataToFlutterModule(jsObject.toString(), false);
	}

	/**
	 * Mirror of onResume: asks Flutter to share its quest data before the app leaves the
	 * foreground.
	 */
	public static void onPause() {
		JSONObject jsObject = new JSONObject();
		try {
			jsObject.put("route", "pspn");
			jsObject.put("controller", "quests");
			jsObject.put("action", "shareDataBetweenGames");
		} catch (Exception e){

		}
		CalraTro.sendDataToFlutterModule(jsObject.toString(), false);
	}

	/**
	 * The stored time is what shouldGameRestart measures the background period from.
	 */
	public static void onStop() {
		setActivityBackgroundTime(AppInfo.getCurrentTimestamp());
		AlarmReceiver.setAppPaused(true);
	}

	public static void setActivityBackgroundTime(long backgroundTime) {
		MainActivity.setBackGroundTime(backgroundTime);
	}

	public static long getActivityBackgroundTime() {
		return MainActivity.getBackGroundTime();
	}

	public static MainActivity getActivity()
	{
		return mainActivity;
	}

	public static void setFlutterBannerBackgroundColor(MaxAdView maxAdView)
	{
		maxAdView.setBackgroundColor(mainActivity.getResources().getColor(ColorIds.bannerBackground));
	}

	public static Map<String, Object> getRemoteConfigsMapDefaults() {
		Map<String, Object> remoteConfigDefaults = new HashMap<String, Object>();
		return remoteConfigDefaults;
	}

	public static int getRemoteConfigsXMLDefaults() {
		return -1;
	}
	public static void callbackOnIgniteSDKInitComplete(boolean isAutoUpdateEnabled)
	{
		if(!AppInfo.isLastInstallSourceFromDT())
			return;
		try {
			JSONObject jsObject = new JSONObject();
			try {
				jsObject.put("route", "dtAutoUpdate");
				jsObject.put("action", "updateIgniteAutoUpdateStatus");
				jsObject.put("currentAutoUpdateStatus", String.valueOf(isAutoUpdateEnabled));
			} catch (Exception e) {
				Log.d("Crossword GO!", "ignite error on init callback -> " + e);
			}
			CalraTro.sendDataToFlutterModule(jsObject.toString(), false, true);
		} catch (Exception e) {
			AnalyticsTracker.logException(e);
		}
	}

	public static void setAdjustPushToken() {
		String parseId = NotificationScheduler.getParseId();
		// Adjust is called only when the id differs from the cached token. A null appContext skips
		// the call, but the cache is still updated.
		if(!parseId.equals(pushToken)){
			pushToken = parseId;
			if(appContext != null){
				Adjust.setPushToken(parseId, appContext);
			}
		}
	}

	/**
	 * Same change check as setAdjustPushToken, but for a token pushed from Firebase instead of
	 * read from NotificationScheduler.
	 */
	public static void updateAdjustPushToken(String token) {
		if(!token.equals(pushToken)){
			pushToken = token;
			if(appContext != null){
				Adjust.setPushToken(pushToken, appContext);
			}
		}
	}

	public static String handleDartCall(MethodCall call) {
		// "a" selects the action; other keys such as "r", "b" and "s" carry that action's
		// arguments.
		String action = call.argument("a");
		Log.i("Crossword GO!", "flutter GameSpecific handle Dart Call - action:"+action);
		switch(action)
		{
			case "adjustPurchaseVerification":
				PurchaseVerifier.adjustPurchaseVerification(call.argument("productId"),call.argument("purchaseToken"),call.argument("developerPayload"),
						call.argument("orderId"),call.argument("price"));
				return "true";
			case "refreshFcmToken":
				NotificationScheduler.getParseIdForFirebase();
				return "true";
			case "setFirebaseAnalyticsUserId":
				String analyticsUserId = call.argument("r");
				AnalyticsTracker.setFirebaseAnalyticsUserId(analyticsUserId);
				return "true";
			case "experiment":
				parseExperimentData(call);
				return "true";
			case "shareOnMail":
				String userId = call.argument("r");
				String version = call.argument("b");
				String subject = call.argument("s");
				shareOnMail(userId,version,subject);
				return "true";
			case "sendTestNotif":
				NotificationScheduler.sendTestNotif();
				return "true";
			case "setupDailyAlarm":
				NotificationScheduler.setupDailyAlarm();
				return "true";
		}
		// Unknown actions return null; every handled action returns "true", even shareOnMail when
		// it could not open mail.
		return null;
	}

	/**
	 * Stores whatever Integer Dart sent, including null, which isCMPVariantUser then treats as no
	 * value.
	 */
	public static void parseExperimentData(MethodCall call) {
		experimentValues.put(cmpConsentKey,(Integer)call.argument(cmpConsentKey));
	}

	public static void callBackOnRequestPermissionResult(Boolean isAllowed,String allowedStatus,String deniedStatus)
	{
		try
		{
			JSONObject jsObject = new JSONObject();
			try
			{
				jsObject.put("route","notifPermission");
				jsObject.put("action","callBackOnRequestPermissionResult");
				// permStatus carries allowedStatus when the permission was allowed and deniedStatus
				// when it was not.
				jsObject.put("permStatus",isAllowed?allowedStatus:deniedStatus);

			}catch (Exception e){
				Log.d("Crossword GO!", "call back request permission issue -> " + e);
			}
			// The message is still sent if a put failed, just without the missing fields; a
			// failure to send is logged as an exception.
			CalraTro.sendDataToFlutterModule(jsObject.toString(), false);
		}
		catch (Exception e)
		{
			AnalyticsTracker.logException(e);
		}

	}

	public static boolean onActivityResult(int requestCode,int resultCode,Intent data)
	{
		return false;
	}

	public static void onCreate()
	{
		NotificationScheduler.handleSoundStatus();
	}

	public static boolean initLocalStorage(Context context)
	{
		return false;
	}
	public static boolean saveToLocalStorage(String key,String value)
	{
		// Written where loadFromLocalStorage reads, beside the files the Dart side keeps.
		File file = new File(NotificationScheduler.getFlutterFilePath(key));
		// Creates any missing parent folders so the first write for a key does not fail; an
		// existing file is overwritten.
		file.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			out.write(value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		} catch (Exception e) {
			AnalyticsTracker.logException(e);
			return false;
		}
		return true;
	}

	/**
	 * Returns null for a null or empty key, a missing file or a read error, so callers cannot tell
	 * these cases apart.
	 */
	public static String loadFromLocalStorage(String key)
	{
		if (key==null || key.isEmpty()) {
			return null;
		}
		try {
			File file = new File(NotificationScheduler.getFlutterFilePath(key));
			if(!file.exists())
			{
				return null;
			}
			// The file contents are returned as they stand, with no JSON parsing.
			String jsonString = NotificationScheduler.convertStreamToString(new FileInputStream(file));
			return jsonString;

		} catch (Exception e) {
			AnalyticsTracker.logException(e);
		}
		return null;
	}

	public static void setContext(Context context){
		appContext = context;
	}

	public static void onBackPressed() {
	}

	public static void chatMessageReceived(String message, String channel, String senderdetails) {
		Log.i("Crossword GO!", "chat: message received - "+message+" - "+channel+" - "+senderdetails);
	}

	public static void chatUserConnectedCallback(boolean connected) {
		Log.i("Crossword GO!", "chat: user connected - "+connected);
	}

	/**
	 * Builds the update notification's channel and text from string resources, then posts it; any
	 * exception is logged and no notification is shown.
	 */
	public static void setupLocalBuildUpdateNotification(Context context) {
		setContext(context);
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
			if (notificationManager == null)
				return;

			String name = context.getString(StringIds.channelName);
			NotificationChannel channel;
			// NotificationChannel needs API 26 or later; recreating a channel with an existing id
			// does not duplicate it.
			channel = new NotificationChannel(AdmonConfig.gameName, name, NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
			String title = context.getResources().getString(StringIds.title);
			String text = context.getResources().getString(StringIds.text);
			String notifName = "dt_auto_update";
			sendLocalBuildUpdateNotification(notificationManager, context, title , text, notifName);
		}
		catch (Exception e)
		{
			AnalyticsTracker.logException(e);
		}
	}

	public static void sendLocalBuildUpdateNotification(NotificationManager notificationManager, Context context, String title, String  text, String notifName)
	{
		Intent intent = new Intent(context, in.mellavo.crossword.go.MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle bundle = new Bundle();
		// These extras match what handleIntent reads, so tapping the notification goes through the
		// from "local" path and is tracked as a click.
		bundle.putString("from", "local");
		bundle.putString("day", "");
		bundle.putString("notifName", notifName);
		bundle.putString("notifSlot", "");
		bundle.putString("textOrImage", "text");
		intent.putExtras(bundle);
		// Using the current timestamp as the request code gives each posted notification its own
		// PendingIntent.
		PendingIntent pendIntent = PendingIntent.getActivity(context, (int) (AppInfo.getCurrentTimestamp()), intent, PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, AdmonConfig.gameName)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pendIntent)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableIds.largeIcon))
				.setSmallIcon(IconIds.smallIcon).setOnlyAlertOnce(true)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(text));
		notificationBuilder.setChannelId(AdmonConfig.gameName);
		Notification notifObj = notificationBuilder.build();
		if(notifObj!=null)
		{
			// A fixed ID means each new update notification replaces the previous one instead of
			// stacking.
			int notificationID = 11022;
			notificationManager.notify(notificationID, notifObj);
			TrackingManager.trackCounterNative("local", "sent", "", notifName, "", "text", "", "1", "");

		}
	}

	public static void setCallsPostPSUtilInit(){
		AppInfo.fetchAdvId();
		AnalyticsTracker.fetchFirebaseAppInstanceId();
	}

	public static void remoteConfigFetchOnSuccess(){
	}

	public static void remoteConfigFetchOnFailure(){
	}

	/**
	 * Sends the boolean to the game as "1" or "0".
	 */
	public static void updateCurrentConsentStatusToGame(boolean status) {
		Log.d("Crossword GO!", "CCPA: DATA_PRIVACY: CONSENT: sending consent status to game" + status);
		NotificationScheduler.sendJSCallBack("psPrivacyObj.setCurrentConsentStatus", (status ? 1 : 0) + "");
	}

	public static void updateUserChosenConsentStatusToGame(boolean consentStatus, String userStatus) {
		Log.d("Crossword GO!", "CCPA: DATA_PRIVACY: CONSENT: sending consent data to game " + consentStatus + ":" + userStatus);
		// Sends "flag:status", for example true with "optin" becomes "1:optin".
		NotificationScheduler.sendJSCallBack("psPrivacyObj.updateUserChosenConsentStatusToGame", (consentStatus ? 1 : 0) + ":" + userStatus);
	}

	public static boolean platformInitCompleted(){
		return CalraTro.isChannelsInitialized();
	}

	/**
	 * Expects keys s, c, a and d; a missing key or non-JSON text throws and is logged through the
	 * catch. Only the "track" controller is recognised, and it takes no action; any other
	 * controller is logged.
	 */
	public static void processResponse(String data)
	{
		try
		{
			Log.i("Crossword GO!", "Got response:"+data);
			JSONObject jsResponse = new JSONObject(data);
			boolean status = jsResponse.getBoolean("s");
			String controller = jsResponse.getString("c");
			String action = jsResponse.getString("a");
			JSONObject jsData = jsResponse.getJSONObject("d");
			if(controller.equals("track"))
			{
				
			}
			else
			{
				Log.i("Crossword GO!", "Unknown controller received from server:"+data);
			}
		}
		catch(Exception e)
		{
			AnalyticsTracker.logException(e);
		}
	}

	public static void startActivityLogged(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		// A null intent is logged but not started, so callers never pass null to startActivity.
		if (intent == null)
		{
			return;
		}
		context.startActivity(intent);
	}
}
