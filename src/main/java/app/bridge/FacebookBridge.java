/*
 * Connects the Flutter side of the app to the Facebook SDK for login, Graph API reads, game
 * requests, sharing and app-event logging. A single shared instance is created lazily by get()
 * once setActivity has supplied an Activity. Building it creates the SDK dialogs and registers
 * their callbacks on one static CallbackManager. Dart calls enter through handleDartCall or the
 * static share and request methods. Results arrive later from SDK callbacks and Graph responses,
 * are wrapped as JSON with a type field, and go through sendCallback to GameBridge. Login takes
 * two steps: the login callback stores the LoginResult and requests /me, then sendLoginCallBack
 * merges both into one reply.
 */
package app.bridge;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import app.notif.GameBridge;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge class for communication with facebook.
 */

public class FacebookBridge {

    /**
     * Game request dialog built in initFbSDK and shown by appRequests. Its registered callback
     * reports each outcome with type appRequest.
     */
    public GameRequestDialog grd;
    /**
     * Set to LoginManager.getInstance() in initFbSDK. login and logout reach it only through the
     * shared instance, so that instance must exist first.
     */
    public LoginManager facebookLoginManager;
    /**
     * Static and exposed through getCallbackManager. Each construction creates a fresh manager and
     * registers the game request dialog, the share dialog and the login manager on it.
     */
    public static CallbackManager callbackManager;
    public ShareDialog shareDialog;
    /**
     * Holds the login result between the login callback and the later /me response, so
     * sendLoginCallBack can add the token and the granted permissions. It stays null until a login
     * succeeds.
     */
    public static LoginResult loginResult;
    /**
     * Shared instance that the static methods create through get() on first use. get() returns
     * null while no Activity is set, so methods that then use its fields need setActivity to have
     * run first.
     */
    public static FacebookBridge facebookBridge = null;
    /**
     * Context for the SDK, the dialogs and the app-event loggers, and the target of the UI-thread
     * hop in onApi. It must be set before get() builds the instance.
     */
    public static Activity currentActivity = null;

    /**
     * Constructor of FacebookBridge, initializes fb sdk
     */
    public FacebookBridge() {
        // Everything the instance holds is built here, so constructing it requires currentActivity
        // to be set already.
        initFbSDK();
    }

    /**
     * @return facebook activity.
     */
    public static Activity getActivity() {
        return currentActivity;
    }

    /**
     * Parses jsonData and shows the game request dialog with whichever of message, to and title
     * are present; absent keys stay unset on the builder. The outcome comes later through the
     * dialog callback registered in initFbSDK, not as a return value. Throws JSONException when
     * jsonData is not a valid JSON object.
     */
    public static void appRequests(String jsonData) throws JSONException {
        if (facebookBridge == null) {
            facebookBridge = FacebookBridge.get();
        }
        JSONObject data = new JSONObject(jsonData);
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        AnalyticsTracker.sendReport("Sending FB Game Requests");
        if (data.has("message")) {
            builder.setMessage(data.getString("message"));
        }
        if (data.has("to")) {
            String to = data.getString("to");
            builder.setTo(to);
            // The recipient count is only logged. For example, "11,22" splits into 2, and an empty
            // string still splits into one element.
            int recepients = to.split(",").length;
            Log.d("Crossword GO!", "to = " + recepients + "," + to);

        }
        if (data.has("title")) {
            builder.setTitle(data.getString("title"));
        }

        facebookBridge.grd.show(builder.build());
    }

    public static void setLoginResult(LoginResult gdr) {
        loginResult = gdr;
    }

    /**
     * @return created new facebook bridge instance.
     */
    public static FacebookBridge get() {
        // Without an Activity the SDK and the dialogs cannot be built, so no instance is created
        // and callers get null.
        if (currentActivity == null) {
            Log.e("Crossword GO!", "Please set activity b4 init");
            return null;
        }
        // Creates the instance only once. Later calls return the same object even if setActivity
        // has since changed currentActivity, so its dialogs keep the Activity they were built
        // with.
        if (facebookBridge == null) {
            facebookBridge = new FacebookBridge();
        }
        return facebookBridge;
    }

    /**
     * Returns the current token string only when a token exists and has not expired; in every
     * other case it returns an empty string. For an expired token it starts an asynchronous
     * refresh, but the callback only logs the outcome, so this call still returns empty text.
     */
    public static String getAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        String token = "";
        // isFacebookLoggedIn only checks that a current token exists, so accessToken is non-null
        // inside this branch.
        if (FacebookBridge.isFacebookLoggedIn()) {
            if (!accessToken.isExpired()) {
                token = accessToken.getToken();
            } else {
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                    @Override
                    public void OnTokenRefreshed(AccessToken accessToken) {
                        Log.d("Crossword GO!", "access token refreshed");
                    }

                    @Override
                    public void OnTokenRefreshFailed(FacebookException exception) {
                        Log.d("Crossword GO!", "access token failed to refresh");
                    }
                });
            }
        }
        // Logs only whether a token is present, never the token itself.
        Log.d("Crossword GO!/FB", "returning access token, present = " + !token.isEmpty());
        return token;
    }

    public static CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public static void getInvitableFriends() {
    }

    public static void getPlayingFriends() {
        JSONObject params = new JSONObject();
        try {
            // Requests names with 200x200 pictures, at most 200 friends. The nested picture syntax
            // is sent as one plain string value.
            params.put("fields", "name,picture.width(200).height(200)");
            params.put("limit", 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apiId 1 sends the response to Friends.updatePlayingFriends and saves it as
        // friendsData1.json before the Dart callback.
        onApi("/me/friends", "GET", params.toString(), 1);
    }

    public static String getUserID() {
        // Any exception is logged and gives an empty string, including the NullPointerException
        // raised when there is no current token.
        try {
            return AccessToken.getCurrentAccessToken().getUserId();
        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
        }
        return "";
    }

    public static void getUserInformation() {
        JSONObject params = new JSONObject();
        try {
            params.put("fields", "id,name,email,gender,token_for_business");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Requests the profile fields that sendLoginCallBack copies into the login reply. apiId 8
        // sends the response to the login callback instead of local storage.
        onApi("/me", "GET", params.toString(), 8);
    }

    /**
     * @param call Dart action parameters.
     * @return boolean true if action is handled.
     */
    public static boolean handleDartCall(MethodCall call) {
        // The call must carry argument a, because a switch on a null String throws
        // NullPointerException. The result is true for any handled action except isLoggedIn, where
        // it carries the login state, and false for unknown actions.
        String action = call.argument("a");
        boolean result = true;

        Log.i("Crossword GO!", "chat: handle Dart Call - action:" + action);

        switch (action) {
            case "login":
                // p is a comma-separated permission list passed unchanged to login.
                String permissions = call.argument("p");
                FacebookBridge.login(permissions);
                break;
            case "isLoggedIn":
                result = FacebookBridge.isFacebookLoggedIn();
                break;

            case "logout":
                FacebookBridge.logout();
                break;

            case "facebookEvent":
                String eventName = call.argument("eventName");
                FacebookBridge.triggerFacebookEvent(eventName);
                break;
            case "facebookRevenueEvent":
                eventName = call.argument("eventName");
                // Revenue arrives as a string and is parsed in triggerFacebookRevenueEvent.
                String revenue = call.argument("rev");
                FacebookBridge.triggerFacebookRevenueEvent(eventName, revenue);
                break;
            case "refreshToken":
                FacebookBridge.refreshAccessToken();
                break;
            case "facebookIaa":
                // This revenue is read as a Double. A null value is allowed because
                // triggerFacebookIaaEvent returns early on null.
                Double rev = call.argument("revenue");
                FacebookBridge.triggerFacebookIaaEvent(rev);
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * @return flag boolean is facebook logged in
     */
    public static boolean isFacebookLoggedIn() {
        // Any current token counts as logged in, expired or not. getAccessToken and
        // refreshAccessToken check expiry themselves.
        try {
            if (AccessToken.getCurrentAccessToken() != null) {
                return true;
            }
        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
        }
        return false;
    }

    /**
     * Logs in to facebook with the given permissions.
     *
     * @param permissions comma separated string of permissions
     */
    public static void login(String permissions) {
        Log.d("Crossword GO!/FB", "login attempt");

        if (facebookBridge == null) {
            facebookBridge = FacebookBridge.get();
        }
        AnalyticsTracker.sendReport("Attempting FB Login");
        // Splits on commas only, with no trimming. For example, "public_profile,email" gives two
        // permission names.
        String[] perArr = permissions.split(",");
        // A substring match on publish_actions sends the whole list through the publish login;
        // otherwise the read login is used. The result arrives through the LoginManager callback
        // registered in initFbSDK.
        if (permissions.contains("publish_actions")) {
            facebookBridge.facebookLoginManager.logInWithPublishPermissions(FacebookBridge.currentActivity, Arrays.asList(perArr));
        } else {
            facebookBridge.facebookLoginManager.logInWithReadPermissions(FacebookBridge.currentActivity, Arrays.asList(perArr));
        }
    }

    /**
     * Logout from facebook.
     */
    public static void logout() {
        if (facebookBridge == null) {
            facebookBridge = FacebookBridge.get();
        }
        try {
            // Exceptions from logOut are logged and swallowed. No reply goes to Dart in either
            // case.
            facebookBridge.facebookLoginManager.logOut();
        } catch (Exception ex) {
            Log.e("Crossword GO!", "Logging out had exception");
            ex.printStackTrace();
            AnalyticsTracker.logException(ex);
        }
    }


    /**
     * Runs one Graph API request asynchronously and hands its JSON response to the Dart side. The
     * method string selects GET, POST or DELETE; null or any other value falls back to GET. params
     * must be a JSON object string. apiId names the cache file and selects how the response is
     * handled.
     */
    public static void onApi(String path, final String method, final String params, final int apiId) {
        try {
            AnalyticsTracker.sendReport("Getting FB Request " + path);
            AccessToken accessToken = AccessToken.getCurrentAccessToken();

            // For example, apiId 1 gives friendsData1.json. Every call with the same apiId
            // overwrites the same file.
            final String fileName = "friendsData" + apiId + ".json";

            // With no token, no request is made and no callback is sent, including for the login
            // flow's apiId 8.
            if (accessToken == null) {
                Log.i("Crossword GO!", "DEBUG:: Not making api call as access token is null");
                return;
            }

            HttpMethod httpMethod = HttpMethod.GET;
            if (method != null) {
                switch (method) {
                    case "GET":
                        httpMethod = HttpMethod.GET;
                        break;
                    case "DELETE":
                        httpMethod = HttpMethod.DELETE;
                        break;
                    case "POST":
                        httpMethod = HttpMethod.POST;
                        break;
                }
            }


            Bundle paramsBundle = new Bundle();
            JSONObject _params;
            try {
                _params = new JSONObject(params);
            } catch (JSONException e) {
                Log.e("Crossword GO!", "Json exception while parsing in onApi:" + params);
                return;
            }
            Iterator<String> keysItr = _params.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                try {
                    // getString turns numbers into text, so {"limit":200} is sent as the string
                    // "200". A key that fails is logged and skipped while the remaining keys are
                    // still sent.
                    paramsBundle.putString(key, _params.getString(key));
                } catch (JSONException je) {
                    AnalyticsTracker.logException(je);
                }
            }

            GraphRequest request = new GraphRequest(accessToken, path, paramsBundle, httpMethod, new GraphRequest.Callback() {
                @Override
                public void onCompleted(final GraphResponse response) {
                    // The response is handled on the UI thread of currentActivity before Friends
                    // or GameBridge are touched.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject _result = response.getJSONObject();

                            // A response with no JSON body sends a login error reply for apiId 8
                            // and nothing at all for the other ids.
                            if (_result == null) {
                                if (apiId == 8) {
                                    sendLoginCallBack(CallbackStatus.ERROR, null);
                                }
                                return;
                            }
                            try {
                                // The tags are added to the response object itself, so they also
                                // end up in the saved file and in the login data.
                                _result.put("type", "api");
                                _result.put("apiId", apiId);
                                // Ids 1 and 2 update the friend lists, and 3 and 4 only send a
                                // report. Id 8 returns right after the login reply, so that
                                // profile is neither saved nor sent as an api message. Any other
                                // id goes straight on to saving and the callback.
                                switch (apiId) {
                                    case 1:
                                        AnalyticsTracker.sendReport("FB Response - Playing Friends");
                                        Friends.updatePlayingFriends(_result);
                                        break;
                                    case 2:
                                        AnalyticsTracker.sendReport("FB Response - Invitable Friends");
                                        Friends.updateInvitableFriends(_result);
                                        break;
                                    case 3:
                                        AnalyticsTracker.sendReport("FB Response - Open Requests");
                                        break;
                                    case 4:
                                        AnalyticsTracker.sendReport("FB Response - Delete Requests");
                                        break;
                                    case 8:
                                        if (_result.has("error")) {
                                            sendLoginCallBack(CallbackStatus.ERROR, null);
                                        } else {
                                            sendLoginCallBack(CallbackStatus.SUCCESS, _result);
                                        }
                                        return;
                                }
                            } catch (Exception e) {
                                AnalyticsTracker.logException(e);
                            }
                            // The message carries the file name, not the response. The response
                            // content goes through GameBridge.saveToLocalStorage instead.
                            JSONObject requestData = new JSONObject();
                            try {
                                GameBridge.saveToLocalStorage(fileName, _result.toString());
                                requestData.put("type", "api");
                                requestData.put("data", fileName);
                                requestData.put("apiId", apiId);
                            } catch (Exception e) {
                                AnalyticsTracker.logException(e);
                            }

                            // If saving fails, the exception is logged and the callback is still
                            // sent with whatever fields were set before the failure.
                            sendCallback(requestData);
                        }
                    });
                }
            });

            request.executeAsync();
        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
        }
    }

    public static void refreshAccessToken() {
        // Replies with type refreshToken. It replies at once with the current token when that
        // token has not expired, or after an asynchronous refresh. A failed refresh sends an empty
        // token. When no token exists, nothing is sent.
        final AccessToken _access_token = AccessToken.getCurrentAccessToken();
        if (FacebookBridge.isFacebookLoggedIn()) {
            if (!_access_token.isExpired()) {
                sendRefreshedAccessToken(_access_token.getToken(), _access_token.getPermissions());
            } else {
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                    @Override
                    public void OnTokenRefreshed(AccessToken accessToken) {
                        Log.d("Crossword GO!", "access token refreshed");
                        sendRefreshedAccessToken(accessToken.getToken(), accessToken.getPermissions());

                    }

                    @Override
                    public void OnTokenRefreshFailed(FacebookException exception) {
                        Log.d("Crossword GO!", "access token failed to refresh");
                        // Null permissions become an empty string in sendRefreshedAccessToken.
                        sendRefreshedAccessToken("", null);
                    }
                });
            }
        }
    }

    /**
     * sends call back to dart side using native call mecha
     *
     * @param data JSONObject to pass to dart side
     */
    public static void sendCallback(JSONObject data) {
        try {
            // Every message to Dart is tagged with route facebook. A failure to add the tag is
            // ignored and the message is sent anyway.
            data.put("route", "facebook");
        } catch (Exception e) {
        }
        // The JSON travels as text to GameBridge under the callback name fbWrapperObj.jsbCallBack.
        GameBridge.sendCallBack("fbWrapperObj.jsbCallBack", data.toString());
    }

    /**
     * Sends login status back through the callback and the user data if it succeeded.
     *
     * @param status CallbackStatus Login status.
     * @param me     JSONObject facebook user info.
     */
    public static void sendLoginCallBack(CallbackStatus status, JSONObject me) {
        JSONObject args = new JSONObject();
        try {
            args.put("type", "login");
            AnalyticsTracker.sendReport("FBLogin Call back" + status);

            // A successful reply needs both a SUCCESS status and a stored loginResult; otherwise
            // success is -1. Success uses 0, the same value as CallbackStatus.SUCCESS, and carries
            // the token, the recently granted permissions and any profile fields present in me.
            // CANCEL and ERROR both send -1 here, so this message does not tell them apart.
            if (status == CallbackStatus.SUCCESS && loginResult != null) {
                args.put("success", 0);

                args.put("accessToken", FacebookBridge.loginResult.getAccessToken().getToken());
                Set<String> permissions = FacebookBridge.loginResult.getRecentlyGrantedPermissions();

                String perGranted = "";
                // Joins with commas, then trims the last comma. For example, {email,
                // public_profile} gives "email,public_profile", in the Set's iteration order.
                for (String _per : permissions) {
                    perGranted += _per + ",";
                }
                if (perGranted.length() > 0) {
                    perGranted = perGranted.substring(0, perGranted.length() - 1);
                }
                args.put("permissions", perGranted);

                // Only the listed profile keys are copied. Missing keys are left out of the reply
                // rather than sent as null.
                if (me != null) {
                    if (me.has("id")) {
                        args.put("id", me.get("id"));
                    }
                    if (me.has("name")) {
                        args.put("name", me.get("name"));
                    }
                    if (me.has("gender")) {
                        args.put("gender", me.get("gender"));
                    }
                    if (me.has("email")) {
                        args.put("email", me.get("email"));
                    }
                    if (me.has("token_for_business")) {
                        args.put("token_for_business", me.get("token_for_business"));
                    }
                }
            } else {
                args.put("success", -1);
            }

        } catch (JSONException e) {
            AnalyticsTracker.logException(e);
        }
        args.toString();
        sendCallback(args);
    }

    public static void sendRefreshedAccessToken(String accessToken, Set<String> permissions) {

        // Uses the same join as sendLoginCallBack. Null or empty permissions give an empty string.
        String perGranted = "";
        if (permissions != null) {
            for (String _per : permissions) {
                perGranted += _per + ",";
            }
            if (perGranted.length() > 0) {
                perGranted = perGranted.substring(0, perGranted.length() - 1);
            }
        }
        JSONObject args = new JSONObject();
        try {
            args.put("type", "refreshToken");
            args.put("accessToken", accessToken);
            args.put("permissions", perGranted);
        } catch (JSONException e) {
            AnalyticsTracker.logException(e);
        }
        sendCallback(args);
    }

    /**
     * Sets current activity from which FacebookBridge will function
     *
     * @param activity Activity current activity
     */
    public static void setActivity(Activity activity) {
        // Only stores the reference. Dialogs that are already built keep the Activity they were
        // created with.
        currentActivity = activity;
    }

    public static void shareLink(String link) {
        if (facebookBridge == null) {
            facebookBridge = FacebookBridge.get();
        }

        // When the share dialog cannot show link content, nothing happens and no callback is sent.
        if (ShareDialog.canShow(ShareLinkContent.class)) {

            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .build();
            AnalyticsTracker.sendReport("FB Share");
            // The result comes back through the share dialog callback as type linkShare.
            facebookBridge.shareDialog.show(linkContent);


        }


    }

    public static void sharePhotoOnFb() {
        if (facebookBridge == null) {
            facebookBridge = FacebookBridge.get();
        }

        try {
            // Shares the image saved as share_photo.png in the app files directory. Any exception
            // while building or showing the content is logged and reported to the user as a
            // generic message.
            String photoPath = AppInfo.getFilesDirPath() + "/share_photo.png";

            // decodeFile returns null instead of throwing when the file is missing or cannot be
            // decoded.
            Bitmap imageBitmap = BitmapFactory.decodeFile(photoPath);
            SharePhoto sharePhoto = new SharePhoto.Builder()
                    .setBitmap(imageBitmap)
                    .build();

            ShareMediaContent content = new ShareMediaContent.Builder()
                    .addMedium(sharePhoto)
                    .build();

            facebookBridge.shareDialog.show(content);
        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
            Log.i("Crossword GO!", "Video sharing failed");
            AppInfo.showMessage("Unable to complete action. Please try again in some time.");
        }

    }

    public static void shareVideo() {
        if (facebookBridge == null) {
            facebookBridge = FacebookBridge.get();
        }

        try {
            // Shares share_video.mp4 together with share_photo.png from the files directory as one
            // media post. The photo is added to the content before the video.
            String videoPath = AppInfo.getFilesDirPath() + "/share_video.mp4";

            // Uri.fromFile builds a file URI without checking that the file exists.
            ShareVideo video = new ShareVideo.Builder()
                    .setLocalUrl(Uri.fromFile(new File(videoPath)))
                    .build();


            String photoPath = AppInfo.getFilesDirPath() + "/share_photo.png";
            Bitmap imageBitmap = BitmapFactory.decodeFile(photoPath);
            SharePhoto sharePhoto = new SharePhoto.Builder()
                    .setBitmap(imageBitmap)
                    .build();

            ShareMediaContent content = new ShareMediaContent.Builder()
                    .addMedium(sharePhoto)
                    .addMedium(video)
                    .build();

            facebookBridge.shareDialog.show(content);
        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
            Log.i("Crossword GO!", "Video sharing failed");
            AppInfo.showMessage("Unable to complete action. Please try again in some time.");
        }
    }

    public static void triggerFacebookEvent(String eventName) {
        Log.d("Crossword GO!","ad rev on client: facebook call received java side with event name: "+eventName);
        // A new logger is created for each event, with currentActivity as its context.
        AppEventsLogger logger = AppEventsLogger.newLogger(FacebookBridge.currentActivity);
        logger.logEvent(eventName);
    }
    public static void triggerFacebookRevenueEvent(String eventName, String revenue ) {
        Log.d("Crossword GO!","ad rev on client: facebook call received java side with val "+revenue);
        AppEventsLogger logger = AppEventsLogger.newLogger(FacebookBridge.currentActivity);
        Bundle params = new Bundle();
        params.putString("fb_currency", "USD");
        // revenue must be a numeric string, because parseDouble throws on null or non-numeric
        // text. The currency is always USD.
        logger.logEvent(eventName, Double.parseDouble(revenue),params);
    }
    public static void triggerFacebookIaaEvent(Double rev) {
        // A null revenue is dropped without logging anything.
        if(rev == null){
            return;
        }
        Log.d("Crossword GO!","ad rev on client: facebook iaa: facebook call received java side with rev "+rev);
        AppEventsLogger logger = AppEventsLogger.newLogger(FacebookBridge.currentActivity);
        Bundle params = new Bundle();
        params.putString("fb_currency", "USD");
        // Always logged under the fixed name AdImpression, with rev as the value and USD as the
        // currency.
        logger.logEvent("AdImpression", rev, params);
    }

    /**
     * Status codes sent to Dart in the success field of appRequest and linkShare replies: SUCCESS
     * is 0, CANCEL 1 and ERROR 2. Login replies use 0 and -1 instead.
     */
    public enum CallbackStatus {
        /**
         * Facebook operation successful.
         */
        SUCCESS(0),
        /**
         * Operation cancelled.
         */
        CANCEL(1),
        /**
         * Operation failed
         */
        ERROR(2);

        public int code;

        CallbackStatus(int code) {
            this.code = code;
        }

        /**
         * @return value of enum
         */
        public int getValue() {
            return code;
        }

    }

    /**
     * @return game request dialog
     */
    public GameRequestDialog getGrd() {
        return grd;
    }

    /**
     * Initializes facebook sdk.
     */
    public void initFbSDK() {

        // Builds the SDK state in order: initialize the SDK, create the callback manager, then
        // create each dialog or manager and register it on that callback manager. Registration
        // needs both objects to exist. Any exception stops the remaining steps and is only logged,
        // so the fields set after the failure point stay null.
        try {
            Log.i("Crossword GO!", "Setting activity in FB sdk:" + currentActivity);

            FacebookBridge.setActivity(FacebookBridge.currentActivity);

            FacebookSdk.sdkInitialize(currentActivity);
            callbackManager = CallbackManager.Factory.create();

            grd = new GameRequestDialog(currentActivity);

            grd.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                public void onSuccess(GameRequestDialog.Result result) {
                    JSONObject jsObj = new JSONObject();
                    try {
                        String _request = result.getRequestId();
                        // A success without a request id sends nothing to Dart.
                        if (_request != null) {
                            Log.i("Crossword GO!/GRD", result.getRequestRecipients() + "");
                            Log.i("Crossword GO!/GRD", _request + "");

                            jsObj.put("type", "appRequest");
                            jsObj.put("request", _request);
                            jsObj.put("success", CallbackStatus.SUCCESS.getValue());

                            List<String> toLst = result.getRequestRecipients();
                            StringBuilder toStrBuilder = new StringBuilder();
                            for (String _to : toLst) {
                                toStrBuilder.append(_to).append(",");
                            }
                            String to = toStrBuilder.toString();
                            // len is the character length of the joined ids including the trailing
                            // comma, not the number of recipients. For example, ids "11" and "22"
                            // give "11,22," and len 6. The invite report gets the recipient count
                            // instead.
                            int len = to.length();
                            // An empty recipient list shows a prompt to pick a friend and sends no
                            // callback, so the Dart side gets neither a success nor a cancel
                            // reply.
                            if (len > 0) {
                                to = to.substring(0, to.length() - 1);
                                jsObj.put("to", to);
                                AnalyticsTracker.invite("request","any",toLst.size());
                            } else {
                                AppInfo.showMessage("You have not selected any friends. Please select a friend to continue.");
                                return;
                            }

                        } else {
                            return;
                        }
                    } catch (JSONException ex) {
                        AnalyticsTracker.logException(ex);
                    }
                    sendCallback(jsObj);

                }

                @Override
                public void onCancel() {
                    Log.e("Crossword GO!", "error cancel");
                    JSONObject jsObj = new JSONObject();
                    try {
                        jsObj.put("type", "appRequest");
                        // Cancel and error replies put -2 in the request field, where success puts
                        // the request id string.
                        jsObj.put("request", -2);
                        jsObj.put("success", CallbackStatus.CANCEL.getValue());
                    } catch (JSONException ex) {
                        AnalyticsTracker.logException(ex);
                    }
                    sendCallback(jsObj);
                }

                @Override
                public void onError(FacebookException error) {
                    JSONObject jsObj = new JSONObject();
                    try {
                        jsObj.put("type", "appRequest");
                        jsObj.put("request", -2);
                        jsObj.put("success", CallbackStatus.ERROR.getValue());
                        // Error replies also carry the SDK's localized message for display or
                        // logging on the Dart side.
                        jsObj.put("error", error.getLocalizedMessage());
                    } catch (JSONException ex) {
                        AnalyticsTracker.logException(ex);
                    }
                    sendCallback(jsObj);
                }
            });

            shareDialog = new ShareDialog(FacebookBridge.currentActivity);


            // One dialog serves shareLink, sharePhotoOnFb and shareVideo, so every share result is
            // reported with type linkShare, whatever the content was.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(final Sharer.Result result) {
                    Log.d("Crossword GO!/FB", "share link success");
                    JSONObject jsObj = new JSONObject();
                    try {
                        jsObj.put("type", "linkShare");
                        jsObj.put("postId", result.getPostId());
                        jsObj.put("success", FacebookBridge.CallbackStatus.SUCCESS.getValue());
                    } catch (Exception ex) {
                        AnalyticsTracker.logException(ex);
                    }
                    // Only the success path shows this message to the user. Cancel and error only
                    // reply to Dart.
                    AppInfo.showMessage("Post Shared Successfully!");

                    sendCallback(jsObj);
                }

                @Override
                public void onCancel() {
                    Log.d("Crossword GO!/FB", "share link cancel");

                    JSONObject jsObj = new JSONObject();
                    try {
                        jsObj.put("type", "linkShare");
                        jsObj.put("success", FacebookBridge.CallbackStatus.CANCEL.getValue());
                    } catch (Exception ex) {
                        AnalyticsTracker.logException(ex);
                    }

                    sendCallback(jsObj);
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d("Crossword GO!/FB", "share link error");
                    JSONObject jsObj = new JSONObject();
                    try {
                        jsObj.put("type", "linkShare");
                        jsObj.put("error", error.getLocalizedMessage());
                        jsObj.put("success", FacebookBridge.CallbackStatus.ERROR.getValue());
                    } catch (Exception ex) {
                        AnalyticsTracker.logException(ex);
                    }
                    sendCallback(jsObj);
                }
            });


            // On success the login flow goes on in getUserInformation. Cancel and error reply to
            // Dart directly.
            facebookLoginManager = LoginManager.getInstance();
            facebookLoginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                //callback on facebook login success
                @Override
                public void onSuccess(LoginResult gdr) {
                    Log.d("Crossword GO!/FB", "login success");
                    FacebookBridge.setLoginResult(gdr);
                    // The reply to Dart waits until the /me response arrives in onApi with apiId
                    // 8, which then calls sendLoginCallBack.
                    FacebookBridge.getUserInformation();
                }

                //callback on facebook login cancel
                @Override
                public void onCancel() {
                    Log.d("Crossword GO!/FB", "login cancel");
                    // Cancel and error both end up as success -1 in sendLoginCallBack.
                    FacebookBridge.sendLoginCallBack(CallbackStatus.CANCEL, null);
                }

                //callback on facebook login error
                @Override
                public void onError(FacebookException error) {
                    Log.d("Crossword GO!/FB", "login error " + error.getMessage());
                    FacebookBridge.sendLoginCallBack(CallbackStatus.ERROR, null);
                }
            });


        } catch (Exception ex) {
            AnalyticsTracker.logException(ex);
        }
    }

}
