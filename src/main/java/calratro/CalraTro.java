/*
 * Connects the native app to a Flutter module through one shared FlutterEngine, with a method
 * channel for calls from Dart and a string message channel for data sent to Dart. setActivity must
 * run first: it stores the activity and engine and builds the channels, but sending is enabled
 * only once Dart calls dartChannelInitialized, which runs onDartReady. Until then, messages sent
 * with async set wait in pendingQueue and other messages are dropped; onDartReady then drains the
 * queue on a timer. Activity messages open FlutterHostActivity, which sends the message itself,
 * and the banner flags are static state that activity reads.
 */
package calratro;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StringCodec;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import app.bridge.AnalyticsTracker;
import app.bridge.AppInfo;
import app.bridge.DataPrivacyBridge;
import app.bridge.Experiment;
import app.bridge.FacebookBridge;
import app.bridge.IgniteWrapper;
import app.bridge.MiniGamesBridge;
import app.bridge.NotificationPermission;
import app.bridge.TrackingManager;
import app.bridge.UserProfile;
import app.notif.AdmonBridge;
import app.notif.GameBridge;

public class CalraTro {
    public static MethodChannel methodChannel;
    public static BasicMessageChannel messageChannel;
    /**
     * Set true only by onDartReady or setChannelsInitialized, never by initializeChannels; every
     * send checks it.
     */
    public static Boolean channelsInitialized = false;
    public static Activity activity;
    public static FlutterEngine flutterEngine;
    /**
     * Messages waiting for Dart to be ready; queueMessage creates the list when first needed and
     * processQueue drains it one entry at a time.
     */
    public static ArrayList pendingQueue = null;
    /**
     * FlutterHostActivity.onCreate reads this to decide on a banner; each activity send clears it
     * while resetBannerOnSend is true.
     */
    public static boolean shouldShowBanner = false;
    /**
     * Turned off only during the four-argument send, so the banner value it chose survives the
     * nested calls.
     */
    public static boolean resetBannerOnSend = true;
    public static boolean flutterBannerPositionTop = false;

    /**
     * Send regular message
     */
    public static void sendDataToFlutterModule(final String params, boolean isActivity) {
        // Cleared before the readiness check, so even a dropped activity message resets the banner
        // choice.
        if (resetBannerOnSend && isActivity) {
            CalraTro.shouldShowBanner = false;
        }

        // Not ready yet: the message is logged and lost, not queued; callers that want it kept use
        // the async overload.
        if (!channelsInitialized) {
            Log.i("CalraTro", "Channels not yet initialized. Message not sent. Message=" + params);
            return;
        }
        // An activity message travels as FlutterHostActivity's pending message and is sent from
        // its configureFlutterEngine; other messages are posted to the stored activity's UI thread
        // before they touch the channel.
        if (isActivity) {
            FlutterHostActivity.startActivity(activity, params);
        } else {
            activity.runOnUiThread(
                    () -> CalraTro.sendToChannel(params)
            );
        }
    }

    /**
     * Works like the two-argument form, except that with async set a message sent before Dart is
     * ready is appended to pendingQueue instead of dropped; once Dart is ready, async changes
     * nothing.
     */
    public static void sendDataToFlutterModule(final String params, boolean isActivity, boolean async) {
        if (resetBannerOnSend && isActivity) {
            CalraTro.shouldShowBanner = false;
        }
        if (async && !channelsInitialized) {
            queueMessage(params, isActivity, false);
        } else {
            sendDataToFlutterModule(params, isActivity);
        }
    }

    /***
     * Flutter modales abre un activity.
     */

    public static void sendDataToFlutterModule(final String params, boolean isActivity, boolean async, boolean showBanner) {
        // Example: with showBanner true and isActivity true, shouldShowBanner is still true after
        // the call, because the nested sends skip their reset; resetBannerOnSend is then restored
        // for later calls.
        CalraTro.shouldShowBanner = showBanner;
        resetBannerOnSend = false;
        sendDataToFlutterModule(params, isActivity, async);
        resetBannerOnSend = true;
    }


    /**
     * One held message; queueMessage fills in showBanner after construction.
     */
    public static class QueuedMessage {
        public QueuedMessage(String params, Boolean isActivity) {
            this.message = params;
            this.launchActivity = isActivity;
        }

        public String message;
        public boolean launchActivity;
        public boolean showBanner;
    }

    /**
     * Copies the current shouldShowBanner into the entry, so a queued activity message keeps the
     * banner choice that held when it was queued. With onTop set, the entry goes in at index 0,
     * ahead of everything already waiting.
     */
    public static void queueMessage(String params, boolean isActivity, boolean onTop) {
        QueuedMessage msg = new QueuedMessage(params, isActivity);
        msg.showBanner = shouldShowBanner;
        if (pendingQueue == null) {
            pendingQueue = new ArrayList();
        }
        if (onTop) {
            pendingQueue.add(0, msg);
        } else {
            pendingQueue.add(msg);
        }
    }


    public static boolean getShouldShowBanner() {
        return shouldShowBanner;
    }

    /**
     * Builds a JSON message with route, action and appActive; a failing put is ignored and the
     * fields added so far are still sent. It uses the non-queuing send, so the message is lost if
     * Dart is not ready.
     */
    public static void sendFlutterStateToFlutterModule(String route, String action) {
        JSONObject response = new JSONObject();
        try {
            response.put("route", route);
            response.put("action", action);
            response.put("appActive", AppInfo.isOnAnyAppActivity());
        } catch (Exception ignored) {
        }
        sendDataToFlutterModule(response.toString(), false);
    }

    /**
     * Builds the same JSON as sendFlutterStateToFlutterModule but sends it with async, so it waits
     * in the queue until Dart is ready.
     */
    public static void sendStateToFlutterModule(String route, String action) {
        JSONObject response = new JSONObject();
        try {
            response.put("route", route);
            response.put("action", action);
            response.put("appActive", AppInfo.isOnAnyAppActivity());
        } catch (Exception ignored) {
        }
        sendDataToFlutterModule(response.toString(), false, true);
    }

    /**
     * Must run before any send: the activity is used to launch FlutterHostActivity and to post to
     * the UI thread, and the engine's executor carries both channels.
     */
    public static void setActivity(Activity act, FlutterEngine engine) {
        Log.i("CalraTro", "flutter - engine is initialized from Java");
        activity = act;
        flutterEngine = engine;
        CalraTro.initializeChannels();
    }

    /**
     * Returns false while no engine is set. It creates the channels and the call handler but
     * leaves channelsInitialized false; that flag changes only when Dart reports it is ready.
     */
    public static Boolean initializeChannels() {
        if (flutterEngine == null) {
            Log.e("CalraTro", "Channels being initialized before FlutterEngine, ensure CalraTro.setActivity is called first");
            return false;
        }
        Log.i("CalraTro", "Attempting to initialize flutter channels" + channelsInitialized);
        if (channelsInitialized) {
            return true;
        }
        DartExecutor dartExecutor = flutterEngine.getDartExecutor();
        methodChannel = new MethodChannel(dartExecutor, "in.mellavo.flutter.method");
        messageChannel =
                new BasicMessageChannel<String>(dartExecutor, "in.mellavo.flutter.message", StringCodec.INSTANCE);
        // Every incoming Dart call goes through handleMethodCall.
        methodChannel.setMethodCallHandler(
                (call, result) -> CalraTro.handleMethodCall(call, result));
        return true;
    }

    // -------- Method Channel callback handler -------- //
    public static void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each branch here answers result once; names not listed go to FlutterCallRouter, and Dart
        // gets notImplemented only if the router declines too.
        String method = call.method;
        Log.i("CalraTro", "On method call triggered:" + method);
        switch (method) {
            case "getBatteryLevel":
                int batteryLevel = AppInfo.getBatteryLevel();
                // AppInfo returns -1 when it has no reading; that becomes an UNAVAILABLE error
                // instead of a number.
                if (batteryLevel != -1) {
                    result.success(batteryLevel);
                } else {
                    result.error("UNAVAILABLE", "Battery level not available.", null);
                }
                break;
            case "facebook":
                boolean status = FacebookBridge.handleDartCall(call);
                Log.i("CalraTro", "Handling dart call for facebook:" + status);
                result.success(status);
                break;
            case "experiment":
                String variant = Experiment.getChosenVariant(call.argument("name"));
                Log.i("CalraTro", "Handling dart call for experiment variant:" + variant);
                result.success(variant);
                break;
            case "logFlutterException":
                String exceptionMsg = call.argument("e");
                String stackTrace = call.argument("s");
                // The raw Dart trace is reported first, then parsed so the Java exception gets a
                // one-frame stack trace.
                AnalyticsTracker.sendReport(stackTrace);
                Exception e = new Exception(exceptionMsg);
                try {
                    if (stackTrace.length() > 0) {
                        String[] lines = stackTrace.split("\n");
                        String[] firstTrace = lines[0].replace("#0", "").replace(" ", "").split("[\\(\\)\\:]+");
                        // A frame with fewer than four parts, or a function name without a dot,
                        // keeps the exception's own stack trace; any parse error is swallowed the
                        // same way.
                        if (firstTrace.length >= 4) {
                            String[] functionSplit = firstTrace[0].split("\\.");
                            if (functionSplit.length >= 2) {
                                e.setStackTrace(new StackTraceElement[]{new StackTraceElement(functionSplit[0], functionSplit[1], firstTrace[2], Integer.parseInt(firstTrace[3]))});
                            }
                        }


                    }
                } catch (Exception ignore) {
                }
                AnalyticsTracker.logException(e);
                // Returns success even when parsing failed, because the exception is logged either
                // way.
                result.success(1);
                break;
            case "psutil":
                String response = AppInfo.handleDartCall(call);
                Log.i("CalraTro", "Handling dart call for psutil:" + response);
                result.success(response);
                break;
            case "updateAgeRange":
                String minAge = call.argument("cmin");
                String maxAge = call.argument("cmax");
                // A failed profile update goes back to Dart as an error with code Exception and
                // the exception's message; the other profile and tracking branches follow the same
                // pattern.
                try {
                    UserProfile.get().updateAgeRange(minAge, maxAge);
                    result.success(1);
                } catch (Exception err) {
                    result.error("Exception", err.getMessage(), null);
                }
                break;
            case "data_privacy":
                try {
                    // The whole argument object becomes one string; a call with no arguments fails
                    // here and comes back as an error.
                    String dataPrivacyStates = call.arguments.toString();

                    DataPrivacyBridge.sendDataPrivacyStatesToGame(dataPrivacyStates);
                    result.success(1);
                } catch (Exception err) {
                    result.error("Exception", err.getMessage(), null);
                }
                break;
            case "PSNotifPermAndroid":
                String permissionResponse = NotificationPermission.handleDartCall(call);
                Log.d("CalraTro", "Handling dart call for PSNotifPermAndroid:" + permissionResponse);
                result.success(permissionResponse);
                break;
            case "ignite":
                String igniteResponse = IgniteWrapper.handleDartCall(call);
                Log.d("CalraTro", "Handling dart call for PSDTIgniteSdkWrapper:" + igniteResponse);
                result.success(igniteResponse);
                break;
            // All five names go to one handler with the unchanged call, so it receives the
            // original method name.
            case "PSContent":
            case "WordSearch":
            case "Boggle":
            case "LetterHunt":
            case "LetterRush":
                boolean miniGamesResponse = MiniGamesBridge.handleDartCall(call);
                result.success(miniGamesResponse);
                break;
            case "gameSpecific":
                String gameResponse = GameBridge.handleDartCall(call);
                Log.i("CalraTro", "Handling dart call for gameSpecific:" + gameResponse);
                result.success(gameResponse);
                break;
            case "adsManager":
                boolean adMonResponse = AdmonBridge.handleDartCall(call);
                result.success(adMonResponse);
                break;
            case "showNativeToast":
                String msg = call.argument("msg");
                AppInfo.showMessage(msg);
                result.success(null);
                break;
            case "initializeCustomView":
                // Opens the host activity with an empty message, so configureFlutterEngine has
                // nothing to send.
                FlutterHostActivity.startActivity(activity,"");
                result.success(null);
                break;
            case "updateChosenCountry":
                String countryCode = call.argument("cc");
                try {
                    UserProfile.get().updateChosenCountry(countryCode);
                    result.success(1);
                } catch (Exception err) {
                    result.error("Exception", err.getMessage(), null);
                }
                break;
            case "dartChannelInitialized":
                // This is Dart's readiness signal: sends go out from here on, and queued messages
                // are replayed.
                onDartReady();
                result.success(null);
                break;
            case "acceptPrivacyPolicy":
                try {
                    UserProfile.get().acceptPrivacyPolicy();
                    result.success(1);
                } catch (Exception err) {
                    result.error("Exception", err.getMessage(), null);
                }
                break;
            case "updateNameEmail":
                String name = call.argument("name");
                String email = call.argument("email");
                try {
                    UserProfile.get().updateNameEmail(name, email);
                    result.success(1);
                } catch (Exception err) {
                    result.error("Exception", err.getMessage(), null);
                }
                break;
            case "getCurrentMediationConsentStatus":
                result.success(AdmonBridge.getCurrentMediationConsentStatus());
                break;
            case "updateConsentFromDart":
                // optedOut is read as a Boolean and is null if Dart leaves it out.
                Boolean optedOut = call.argument("optedOut");
                String optReason = call.argument("optOutReason");
                result.success(AdmonBridge.updateConsentFromDart(optedOut, optReason));
                break;
            case "sendTrackingFlutter":
                // These keys are passed in this order as trackCounter's positional arguments; only
                // note, value and tag get defaults.
                String category = call.argument("k");
                String subCategory = call.argument("p");
                String message = call.argument("c");
                String detail = call.argument("o");
                String extra = call.argument("f");
                String info = call.argument("g");
                String note = call.argument("s");
                String value = call.argument("co");
                String tag = call.argument("app");

                // Defaults: note and tag become empty when missing, and value becomes "1" when
                // missing or empty.
                if(note == null) {
                    note = "";
                }

                if(value == null || value.equals("")) {
                    value = "1";
                }

                if(tag == null) {
                    tag = "";
                }

                try {
                    TrackingManager.trackCounter(category, subCategory, message, detail, extra, info, note, value, tag);
                    result.success(1);
                } catch (Exception err) {
                    result.error("Exception", err.getMessage(), null);
                }
                break;
            default:
                // FlutterCallRouter returns false only for names it does not know, and then Dart
                // receives notImplemented.
                if (!FlutterCallRouter.handleDartCall(call, result)) {
                    result.notImplemented();
                }
        }
    }

    /**
     * Callers must be on the UI thread and past initializeChannels, since messageChannel is null
     * before then.
     */
    public static void sendToChannel(String msg) {
        messageChannel.send(msg);
    }

    public static boolean isChannelsInitialized() {
        return channelsInitialized;
    }

    public static void onDartReady() {
        // Set before the queue is drained, because the replay goes through the two-argument send,
        // which would otherwise drop every message.
        CalraTro.channelsInitialized = true;
        // For games that are not Flutter games, a config message with user profile fields goes to
        // the front of the queue, so it reaches Dart before anything queued earlier. Concatenating
        // with "" turns a null field into the text "null", and a failure partway through still
        // sends the fields added so far.
        if (!GameBridge.getIsFlutterGame()) {
            JSONObject response = new JSONObject();
            try {
                UserProfile userProfile = UserProfile.get();
                response.put("route", "config");
                response.put("g", "39");
                response.put("c", "0");
                response.put("pi", "" + userProfile.getPsId());
                response.put("email", "" + userProfile.getEmail());
                response.put("createdAt", "" + userProfile.getCreated());
                response.put("tr", "" + userProfile.getTrackingRefId());
                response.put("gi", "" + userProfile.getGameUserInfoHash());
            } catch (Exception ignore) {

            }
            queueMessage(response.toString(), false, true);
        }
        // Send the messages queued before Dart was ready
        processQueue();
    }

    public static void processQueue() {
        if (pendingQueue != null && pendingQueue.size() > 0) {
            // The timer allows one second per message plus five seconds and ticks every 200 ms.
            // Example: 3 messages give 8000 ms, or about 40 ticks. CountDownTimer fires its first
            // tick at start, and that tick only sets ticked, so the first message goes out one
            // interval later and then one message goes out per tick.
            long timerMilliseconds = (pendingQueue.size() + 5) * 1000;
            Iterator iter = pendingQueue.iterator();
            new CountDownTimer(timerMilliseconds, 200) {
                public boolean ticked = false;

                public void onTick(long millisUntilFinished) {
                    if (ticked) {
                        sendNext();
                    }
                    ticked = true;
                }

                // One last send, for any message still left when the ticks run out.
                public void onFinish() {
                    sendNext();
                }

                // Sends at most one message per call and removes it only after the send returns.
                // If the send throws, the exception is logged, the message stays in pendingQueue,
                // and the iterator has already moved past it.
                public final void sendNext() {
                    try {
                        if (iter.hasNext()) {
                            QueuedMessage msg = (QueuedMessage) iter.next();
                            Log.i("CalraTro", "Processing Critical Queue params=" + msg.message);
                            // async is false, so a replayed message cannot be queued again.
                            // Activity messages use the banner choice saved at queue time; other
                            // messages pass the current shouldShowBanner, which leaves it
                            // unchanged.
                            CalraTro.sendDataToFlutterModule(msg.message, msg.launchActivity, false,
                                    msg.launchActivity ? msg.showBanner : CalraTro.shouldShowBanner);
                            iter.remove();
                        }
                    } catch (Exception e) {
                        AnalyticsTracker.logException(e);
                    }
                }
            }.start();
        }
    }

    public static boolean getFlutterBannerPositionTop() {
        return flutterBannerPositionTop;
    }

    public static void setFlutterBannerPositionTop(boolean flutterBannerPositionTop) {
        CalraTro.flutterBannerPositionTop = flutterBannerPositionTop;
    }

    public static void setChannelsInitialized(boolean channelsInitialized) {
        CalraTro.channelsInitialized = channelsInitialized;
    }
}
