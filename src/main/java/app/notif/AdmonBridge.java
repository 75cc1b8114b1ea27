/*
 * Connects the Flutter game to the AdmonMediation ad SDK in both directions. Dart calls arrive
 * through handleDartCall, which picks a static method by the "action" argument and forwards it to
 * the SDK singleton; the boolean it returns goes back to Dart. Session values from
 * updateSessionInfo are kept in static fields, and the adConfig settings object reads them
 * whenever it is asked. init initializes the SDK only after updateSessionInfo has run, and it
 * registers this instance as the SDK listener. Several SDK events are then sent back to Flutter as
 * JSON messages tagged with mediationRoute.
 */
package app.notif;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import androidx.annotation.NonNull;

import admon.mediation.ActivityHolder;
import admon.mediation.AdmonMediation;
import admon.mediation.AppSettings;
import app.bridge.AnalyticsTracker;
import app.bridge.AppInfo;
import app.bridge.Experiment;
import app.bridge.PsRuntime;
import app.bridge.TrackingManager;
import calratro.CalraTro;
import in.mellavo.crossword.go.MainActivity;
import listeners.AudioMediationListener;
import listeners.FeatureListeners;
import listeners.MediationListeners;

import io.flutter.plugin.common.MethodCall;

import java.util.Objects;

import org.json.JSONObject;

public class AdmonBridge implements MediationListeners, FeatureListeners, AudioMediationListener {

    /**
     * Every message sent to Flutter carries this value under "route", next to an "action" naming
     * the event.
     */
    public static String mediationRoute = "mediation";
    /**
     * initialized becomes true only when initialize returns without throwing. deinitBanner is set
     * from the "shouldDeinitBanner" session key and turns the mediation banner off in adConfig.
     */
    public static boolean initialized = false, deinitBanner;
    /**
     * consentGiven comes only from the "hasConsent" session key. grantConsent and revokeConsent
     * set consentChanged but leave consentGiven unchanged.
     */
    public static boolean consentGiven;
    public static boolean consentChanged;

    /**
     * These stay at -1 until a session info message carries "installTimestamp" or
     * "purchaseTimestamp". adConfig returns them as they are, so -1 also reaches the SDK.
     */
    public static long installTimestamp = -1;
    public static long purchaseTimestamp = -1;
    public static String syncId = "";
    /**
     * onScreenChange updates this value. onAdRevenuePaid appends it to adGroupName, so it stays ""
     * until the first screen change arrives.
     */
    public static String currentScreen = "";
    public static String userHashParams = "";
    public static String trackingId = "";

    /**
     * Settings handed to the SDK in init. Each getter reads its static field at call time, so it
     * returns whatever updateSessionInfo last stored rather than a snapshot taken at init.
     */
    public AppSettings adConfig = new AppSettings() {
        @Override
        public int getExperimentVariant(String experimentName) {
            // The chosen variant must be numeric text. For example, "2" gives 2, while a
            // non-numeric variant makes parseInt throw NumberFormatException out of this method.
            String variant = Experiment.getChosenVariant(experimentName);
            return Integer.parseInt(variant);
        }

        @Override
        public long installTimestamp() {
            return installTimestamp;
        }

        @Override
        public long purchaseTimestamp() {
            return purchaseTimestamp;
        }

        @Override
        public int walletBalance() {
            return 0;
        }

        @Override
        public double totalIAPAmount() {
            return 0;
        }

        @Override
        @NonNull
        public String userEmail() {
            String email = "";
            // Any failure while reading game data is logged, and "" is returned so the non-null
            // contract holds.
            try {
                email = GameData.get().getEmail();
            } catch (Exception ex) {
                AnalyticsTracker.logException(ex);
            }
            return email;
        }

        @Override
        @NonNull
        public String syncId() {
            return syncId;
        }

        @Override
        @NonNull
        public String trackingId() {
            return trackingId;
        }

        @Override
        @NonNull
        public String userHashParams() {
            return userHashParams;
        }

        @Override
        public boolean hasConsent() {
            Log.d("Admon:", "Consent is " + consentGiven);
            return consentGiven;
        }

        @Override
        public boolean testMode() {
            try {
                // Only the exact env "staging" turns on test mode. A null env throws here, which
                // is caught and gives false.
                if (GameData.get().getGameEnv().equals("staging")) {
                    return true;
                }
            } catch (Exception ex) {
                AnalyticsTracker.logException(ex);
            }
            return false;
        }

        @Override
        public boolean mediationBannerEnabled() {
            if (deinitBanner) {
                Log.d("Admon:", "Mediation banner is disabled");
                return false;
            }
            return true;
        }

        @Override
        public int gameId() {
            return 39;
        }

        @Override
        public boolean featureMultipleBannerCachingEnabled() {
            return true;
        }

        @Override
        public boolean isSubscriber() {
            return false;
        }

        @Override
        public boolean featureSelectiveInitEnabled() {
            return true;
        }

        @Override
        public void trackCounter(@NonNull String eventId, @NonNull String subEventId, @NonNull String action, @NonNull String level, @NonNull String level2, @NonNull String level3, @NonNull String level4, @NonNull String level5, @NonNull String extras) {
            // Forwards the first seven fields. Empty strings take the place of level5 and extras.
            TrackingManager.trackCounter(eventId, subEventId, action, level, level2, level3, level4, "", "");
        }

        @Override
        public void logException(@NonNull Exception exception) {
            AnalyticsTracker.logException(exception);
        }

        @Override
        @NonNull
        public String getRuntime(String runtime) {
            // A runtime missing from PSRuntime is "", as the settings promise a non-null value.
            return Objects.toString(PsRuntime.getRawRuntimeStringAdmon(runtime), "");
        }

        @Override
        @NonNull
        public String countryCode() {
            return AppInfo.getCountry();
        }

        @Override
        public boolean featureForceClose() {
            return true;
        }

        @Override
        public boolean featureITCachingV3Enabled() {
            return true;
        }

        @Override
        public boolean featureEarlyCohortEnabled() {
            return true;
        }

        @Override
        public boolean featureUIDIntegration() {
            return true;
        }

        @Override
        public boolean featureRVCachingEnabled() {
            return true;
        }

        @Override
        public boolean featurePriceCeilingBannerEnabled() {
            return true;
        }
    };

    // Dispatches an ad related call coming from the Flutter side by its "action" argument
    public static Boolean handleDartCall(MethodCall call) {
        // Actions that report no outcome, and unknown actions, leave this at true, so Dart gets
        // true for them.
        boolean result = true;
        String action = call.argument("action");
        Log.i("Crossword GO!", "Admon Flutter data for Ad:" + action);
        // Switching on a String throws NullPointerException when "action" is missing. That
        // exception escapes to the caller.
        switch (action) {
            case "getCurrentMediationConsentStatus":
                result = getCurrentMediationConsentStatus();
                break;
            case "updateSessionInfo":
                // A missing "d" makes toString throw NullPointerException, so the session is not
                // updated and the SDK is not initialized.
                updateSessionInfo(call.argument("d").toString());
                break;
            case "showInterstitial":
                result = showInterstitial();
                break;
            case "showTestingPopup":
                showTestingPopup();
                break;
            case "onScreenChange":
                // The generic argument is taken as a String here. A non-string "d" fails with a
                // ClassCastException before onScreenChange runs.
                onScreenChange(call.argument("d"));
                break;
            case "hideBanner":
                result = hideBanner();
                break;
            case "showBanner":
                result = showBanner();
                break;
            case "onPuzzleClear":
                onPuzzleClear(call.argument("d"));
                break;
            case "isRewardedVideoAvailable":
                // Boolean.TRUE.equals treats a missing or null "isUserTriggered" as false.
                result = isRewardedVideoAvailable(Boolean.TRUE.equals(call.argument("isUserTriggered")));
                break;
            case "showRewardedVideo":
                result = showRewardedVideo();
                break;
            case "isInterstitialAvailable":
                result = isInterstitialAvailable(Boolean.TRUE.equals(call.argument("isUserTriggered")));
                break;
            case "grantConsent":
                grantConsent();
                break;
            case "revokeConsent":
                revokeConsent();
                break;
            case "updateUserIdentifier": {
                Object identifier = call.argument("d");
                // A missing "d" throws here, so the SDK never receives a null identifier; the
                // exception leaves handleDartCall.
                Objects.requireNonNull(identifier);
                updateUserIdentifier(identifier.toString());
                break;
            }
            case "initAds":
                initAds();
                break;
            case "adOpportunity": {
                Object opportunity = call.argument("d");
                Objects.requireNonNull(opportunity);
                onAdOpportunity(opportunity.toString());
                break;
            }
            case "updateConsentFromDart":
                // A missing "optedOut" counts as false, which grants consent. The return value is
                // ignored, so result stays true.
                updateConsentFromDart(Boolean.TRUE.equals(call.argument("optedOut")),
                        call.argument("optOutReason"));
                break;
            default:
                break;
        }
        return result;
    }

    public static void updateUserIdentifier(String uid) {
        AdmonMediation admon = AdmonMediation.Companion.getInstance();
        admon.getMediation().updateUserIdentifier(uid);
    }

    public static void revokeConsent() {
        AdmonMediation admon = AdmonMediation.Companion.getInstance();
        admon.getMediation().revokeConsent();
        // Records that consent was changed in this session. It does not touch consentGiven, which
        // hasConsent reports.
        consentChanged = true;
    }

    public static void grantConsent() {
        AdmonMediation admon = AdmonMediation.Companion.getInstance();
        admon.getMediation().grantConsent();
        consentChanged = true;
    }

    public static boolean getCurrentMediationConsentStatus() {
        AdmonMediation admon = AdmonMediation.Companion.getInstance();
        return admon.getMediation().getConsentStatus();
    }

    /**
     * Chooses revoke or grant, then reports the same choice to the game side, and always returns
     * true. The log line runs the flag directly into the text, e.g. "Consent issuetrue ads".
     */
    public static boolean updateConsentFromDart(boolean optedOut, String optOutReason) {
        Log.d("Admon", "Consent issue" + optedOut + " " + optOutReason);
        if (optedOut) {
            revokeConsent();
        } else {
            grantConsent();
        }
        // Runs after the SDK consent call, so the game side is told only once the SDK state has
        // been switched.
        GameBridge.updateUserChosenConsentStatusToGame(optedOut, optOutReason);
        return true;
    }

    /**
     * The flag is passed straight to the SDK. From Dart it comes from "isUserTriggered".
     */
    public static boolean isInterstitialAvailable(boolean gameSpecificTrigger) {
        AdmonMediation admon = AdmonMediation.Companion.getInstance();
        return admon.getMediation().isInterstitialAvailable(gameSpecificTrigger);
    }

    public static boolean isRewardedVideoAvailable(boolean gameSpecificTrigger) {
        AdmonMediation admon = AdmonMediation.Companion.getInstance();
        return admon.getMediation().isRewardedVideoAvailable(gameSpecificTrigger);
    }

    public static boolean showInterstitial() {
        AdmonMediation admon = AdmonMediation.Companion.getInstance();
        return admon.getMediation().showInterstitial();
    }

    public static boolean showRewardedVideo() {
        AdmonMediation admon = AdmonMediation.Companion.getInstance();
        return admon.getMediation().showRewardedVideo();
    }

    public static boolean showBanner(){
        AdmonMediation admon = AdmonMediation.Companion.getInstance();
        return admon.getMediation().showBanner();
    }

    public static boolean hideBanner(){
        AdmonMediation admon = AdmonMediation.Companion.getInstance();
        return admon.getMediation().hideBanner();
    }

    public static void showMediationDebugger() {
        AdmonMediation admon = AdmonMediation.Companion.getInstance();
        admon.getMediation().showMediationDebugger();
    }

    /**
     * The Dart action "initAds" and the end of updateSessionInfo both arrive here.
     */
    public static void initAds(){
        AppInfo.initAds();
    }

    public static void showTestingPopup() {
        // Android dialogs must be built and shown on the main thread, and Dart calls may arrive on
        // another thread.
        AppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] options = new String[] {"Show Debugger", "Show IT", "Show RV", "Show Banners"};
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AppInfo.getActivity());
                builder.setTitle("Mediation Testing");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into options, so reordering the array means changing
                        // these cases too. "Show Banners" is index 3.
                        switch (which) {
                            case 0:
                                AdmonBridge.showMediationDebugger();
                                break;
                            case 1:
                                AdmonBridge.showInterstitial();
                                break;
                            case 2:
                                AdmonBridge.showRewardedVideo();
                                break;
                            case 3:
                                AdmonBridge.showBanner();
                                break;
                        }
                    }
                });
                android.app.AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    public static void onAdOpportunity(String jsonText) {
        try {
            // Parsing first rejects text that is not a JSON object. The error is logged and
            // nothing is sent to the SDK. Otherwise the re-serialized object is passed on.
            JSONObject jsonObject = new JSONObject(jsonText);
            AdmonMediation admon = AdmonMediation.Companion.getInstance();
            admon.onAction(jsonObject.toString());
        } catch (Exception ex) {
            Log.e("Crossword GO!", "Admon: Game: Error while sending ad opportunity data");
            AnalyticsTracker.logException(ex);
        }
    }

    public static void onPuzzleClear(String jsonText) {
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            AdmonMediation admon = AdmonMediation.Companion.getInstance();
            admon.onAction(jsonObject.toString());
        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
            Log.d("Crossword GO!", "Admon: Game: Error in setting game screen");
        }
    }

    public static void onScreenChange(String jsonText) {
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            // A "currScreen" key updates currentScreen before the SDK sees the action. The whole
            // object is forwarded either way.
            if (jsonObject.has("currScreen")) {
                currentScreen = jsonObject.getString("currScreen");
            }
            AdmonMediation admon = AdmonMediation.Companion.getInstance();
            admon.onAction(jsonObject.toString());
        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
            Log.d("Crossword GO!", "Admon: Game: Error in setting game screen");
        }
    }

    /**
     * Gate for init. It is set at the end of the first updateSessionInfo call and never cleared.
     */
    public static boolean sessionInfoReceived = false;

    public static void updateSessionInfo(String jsonText) {
        Log.d("Crossword GO!", "Admon: updateSessionInfo " + jsonText);
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            // Each key is optional, and an absent key keeps the previous value. A wrongly typed
            // value throws, which stops the remaining keys. For example, if "installTimestamp" is
            // "abc", the consent from "hasConsent" is already stored, but syncId and later keys
            // are not.
            if (jsonObject.has("hasConsent")) {
                consentGiven = jsonObject.getBoolean("hasConsent");
            }
            if (jsonObject.has("installTimestamp")) {
                installTimestamp = jsonObject.getLong("installTimestamp");
            }
            if (jsonObject.has("purchaseTimestamp")) {
                purchaseTimestamp = jsonObject.getLong("purchaseTimestamp");
            }
            if (jsonObject.has("syncId")) {
                syncId = jsonObject.getString("syncId");
            }
            if(jsonObject.has("userPuzzleNum")){
                AdmonMediation admon = AdmonMediation.Companion.getInstance();
                // The puzzle number is not stored here. It goes directly to the SDK singleton.
                admon.setPuzzleNum(jsonObject.getInt("userPuzzleNum"));
            }
            if (jsonObject.has("userHashParams")) {
                userHashParams = jsonObject.getString("userHashParams");
            }
            if (jsonObject.has("trackingId")) {
                trackingId = jsonObject.getString("trackingId");
            }
            if (jsonObject.has("shouldDeinitBanner")) {
                deinitBanner = jsonObject.getBoolean("shouldDeinitBanner");
            }
        } catch (Exception ex) {
            Log.d("Crossword GO!", "Admon: Game: Exception while updating session info in native " + ex.getMessage());
            AnalyticsTracker.logException(ex);
        }
        // Set even when parsing failed, so ads are still initialized with whatever values were
        // stored up to the failure.
        sessionInfoReceived = true;
        AdmonBridge.initAds();
    }

    /**
     * Returns without doing anything until updateSessionInfo has run once, so the SDK never starts
     * with the -1 and "" defaults of the session fields.
     */
    public void init(Activity activity) {
        Log.d("Crossword GO!", "Admon: init");
        if (!sessionInfoReceived) {
            return;
        }
        try {
            // The activity, its class and the three listener roles are set before initialize, so
            // they are in place when the SDK receives adConfig.
            ActivityHolder.Companion.setActivity(activity);
            ActivityHolder.Companion.setActivityClass(MainActivity.class);

            AdmonMediation admon = AdmonMediation.Companion.getInstance();
            // This one object serves as the mediation, feature and audio listener. Many of its
            // callbacks are empty, and those events are dropped.
            admon.setCallbacks(this, this, this);
            admon.initialize(adConfig);

            initialized = true;
        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
        }
    }

    /**
     * actualResume is passed to the SDK unchanged.
     */
    public void onResume(boolean actualResume) {
        AdmonMediation admon = AdmonMediation.Companion.getInstance();
        admon.onAppResume(actualResume);
    }

    /**
     * actualPause is passed to the SDK unchanged.
     */
    public void onPause(boolean actualPause) {
        AdmonMediation admon = AdmonMediation.Companion.getInstance();
        admon.onAppPause(actualPause);
    }

    @Override
    public void onInterstitialAdDisplayFailed(@NonNull String error) {
        // The error text is not sent to Flutter; Dart only gets the action name.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("route", mediationRoute);
            jsonObject.put("action", "interstitialAdViewFail");
            CalraTro.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
        }

    }

    @Override
    public void onRewardedVideoAdDisplayFailed(@NonNull String error) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("route", mediationRoute);
            jsonObject.put("action", "rewardedVideoViewFail");
            CalraTro.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
        }
    }

    /**
     * SDK init results are not forwarded. The initialized flag is set in init once initialize
     * returns, not here.
     */
    @Override
    public void onInitialized(@NonNull String version) {

    }

    @Override
    public void onInitializationFailed() {

    }

    @Override
    public void onInterstitialAdDisplayed() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("route", mediationRoute);
            jsonObject.put("action", "interstitialAdView");
            CalraTro.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
        }
    }

    @Override
    public void onInterstitialAdHidden() {
        Log.d("Crossword GO!", "Admon: Interstitial Ad Hidden");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("route", mediationRoute);
            jsonObject.put("action", "interstitialAdDismiss");
            CalraTro.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
        }
    }

    @Override
    public void onRewardedVideoAdDisplayed() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("route", mediationRoute);
            jsonObject.put("action", "rewardedVideoAdView");
            CalraTro.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
        }
    }

    @Override
    public void onRewardedVideoAdHidden(boolean rvSuccess, @NonNull String shouldClaimReward) {
        Log.d("Crossword GO!", "Admon: Rewarded Video Ad Hidden");
        try {
            // After a successful view, Dart gets "grantVideoReward" before "rewardedVideoClosed".
            // After a failed view it gets only the close message.
            if (rvSuccess) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("route", mediationRoute);
                jsonObject.put("action", "grantVideoReward");
                CalraTro.sendDataToFlutterModule(jsonObject.toString(), false, true);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("route", mediationRoute);
            jsonObject.put("action", "rewardedVideoClosed");
            CalraTro.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
        }
    }

    @Override
    public void onRewardedVideoAdClicked() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("route", mediationRoute);
            jsonObject.put("action", "rewardedVideoAdClicked");
            CalraTro.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
        }
    }

    @Override
    public void onInterstitialAdClicked() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("route", mediationRoute);
            jsonObject.put("action", "interstitialAdClicked");
            CalraTro.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
        }
    }

    /**
     * Banner events are not forwarded to Flutter. Dart learns banner outcomes only from the
     * showBanner and hideBanner return values.
     */
    @Override
    public void onBannerAdDisplayFailed(String error) {

    }

    @Override
    public void onBannerAdLoaded() {

    }

    @Override
    public void onBannerAdCollapsed() {

    }

    @Override
    public void onBannerAdExpanded() {

    }

    @Override
    public void onBannerAdClicked() {

    }

    @Override
    public void showCydaRaAd() {

    }

    /**
     * Screen transition ad events have no handling, so nothing about them reaches Dart.
     */
    @Override
    public void onScreenTransitionAdDisplayed() {


    }

    @Override
    public void onScreenTransitionAdHidden(int firstImpressionRV) {

    }

    @Override
    public void onScreenTransitionAdDisplayFailed(String error) {

    }

    @Override
    public void showScreenTransitionAdBreakScreen(int timeLeft, int totalSec, String from) {

    }

    @Override
    public void rvCoolDownPayersData(String heading) {

    }

    @Override
    public void ralbeNorData(String heading) {

    }

    @Override
    public void onScreenTransitionAdClicked() {


    }

    /**
     * Audio ad events are ignored here as well.
     */
    @Override
    public void onAudioAdLoaded() {

    }

    @Override
    public void onAudioAdDisplayed() {

    }

    @Override
    public void onAudioAdClosed() {

    }

    /**
     * Always reports false to the SDK.
     */
    @Override
    public boolean isGameSpecificAudioTriggerFail() {
        return false;
    }

    @Override
    public void showAudioAdToasterOnStart(int timeLeft, int categoryIndex) {

    }

    @Override
    public void showAudioAdToasterOnEnd(int categoryIndex) {

    }

    @Override
    public void onMysteryBoxSessionUpdated(String session) {

    }

    @Override
    public void updateAudioAdsGameSideRuntime(String runtime) {

    }

    @Override
    public void onMidPuzzleAdDisplayed() {
        // Nothing to do
    }

    @Override
    public void onMidPuzzleAdHidden() {
        // Nothing to do
    }

    @Override
    public void onMidPuzzleAdDisplayFailed(String error) {
        // Nothing to do
    }

    @Override
    public void onMidPuzzleAdClicked() {
        // Nothing to do
    }

    /**
     * App-open and inactivity ad events are ignored and are not sent to Dart.
     */
    @Override
    public void onAppOpenAdDisplayed() {

    }

    @Override
    public void onAppOpenAdHidden() {

    }

    @Override
    public void onAppOpenAdDisplayFailed(String error) {

    }

    @Override
    public void onAppOpenAdClicked() {

    }

    @Override
    public void onAdOnInactivityHidden() {

    }

    @Override
    public void onAdOnInactivityDisplayed() {

    }

    @Override
    public void onAdOnInactivityDisplayFailed(String error) {

    }

    @Override
    public void onAdOnInactivityClicked() {

    }

    @Override
    public void showAdOnInactivityToaster(int viewsPerDay, int currentViews) {

    }

    /**
     * Changes in availability are not pushed to Dart. Dart has to ask through
     * isInterstitialAvailable or isRewardedVideoAvailable.
     */
    @Override
    public void onAdAvailabilityChanged(boolean interstitialAvailable, final boolean rewardedVideoAvailable) {
        }

    @Override
    public void onAdRevenuePaid(@NonNull String placement, @NonNull String adUnitId, @NonNull String adGroupName, @NonNull String networkPlacement, @NonNull String revenueDetails, @NonNull String adFormat, int mediationSource) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("route", mediationRoute);
            jsonObject.put("action", "calculateAndUpdateAdRevenueFromImpressionMax");

            jsonObject.put("networkPlacement", networkPlacement);
            jsonObject.put("placement", placement);
            jsonObject.put("adUnitId", adUnitId);
            // The current screen is added to the group name. For example, group "main" on screen
            // "home" gives "main.home"; before any screen change it gives "main.".
            jsonObject.put("adGroupName", adGroupName + "." + currentScreen);
            jsonObject.put("revenueDetails", revenueDetails);
            jsonObject.put("adFormat", adFormat);
            // Sent as text, e.g. source 3 becomes "3", unlike the other numeric data.
            jsonObject.put("mediationSource", "" + mediationSource);

            CalraTro.sendDataToFlutterModule(jsonObject.toString(), false, true);
        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
        }
    }
}
