/*
 * Relays mini-game messages between native code, the JS side and a Flutter module. Messages to
 * Flutter are JSON objects whose route names a game or content group and whose action names the
 * request; they are filled from colon-separated strings given by the caller and passed to
 * CalraTro.sendDataToFlutterModule. Messages to the JS side go through
 * NotificationScheduler.sendJSCallBack to a psMiniGamesObj function. handleDartCall is the entry
 * for Flutter method calls and dispatches on the action in the "a" argument. In every builder
 * except initLetterHunt, a JSON or parsing error is only logged, and the object is still sent with
 * the keys set before the failure.
 */
package app.bridge;

import android.util.Log;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

import app.notif.GameBridge;
import app.notif.NotificationScheduler;
import calratro.CalraTro;

public class MiniGamesBridge {
    private static final String TAG = "Crossword GO!";

    public static void handleMiniGamesData(JSONObject data) {
        Log.i(TAG, "PSMiniGames -> control reached on Native side and calling handleMiniGamesData");
        // The payload is the JSON text of the given object, which handleDartCall builds from the
        // copied call arguments.
        NotificationScheduler.sendJSCallBack("psMiniGamesObj.handleMiniGamesData", data.toString());
    }

    public static void checkAndShowLBLiteOnFlutter(String route, String data) {
        Log.d(TAG, "PSMiniGames -> control reached on Native side and checkAndShowLBLiteOnFlutter" + data);
        JSONObject json = new JSONObject();
        try {
            // The route comes from the caller, unlike the LetterRush request methods below, and
            // data goes in as an unparsed string.
            json.put("route", route);
            json.put("action", "lbLite");
            json.put("data", data);
        } catch (Exception e) {
            Log.d(TAG, "PSMiniGames -> control reached on Native side and calling checkAndShowLBLiteOnFlutter catch");
        }
        CalraTro.sendDataToFlutterModule(json.toString(), false);
    }

    public static void sendRequestDataToFlutterForFetch(String body){
        Log.d(TAG, "PSMiniGames -> control reached on Native side and sendRequestDataToFlutterForFetch" + body);
        JSONObject json = new JSONObject();
        try {
            // Both request methods hardcode this route, so the message is always addressed to
            // LetterRush, whichever game made the request.
            json.put("route", "LetterRush");
            json.put("action", "fetchRequest");
            json.put("data", body);
        } catch (Exception e) {
            Log.d(TAG, "PSMiniGames -> control reached on Native side and calling sendRequestDataToFlutterForFetch catch");
        }
        CalraTro.sendDataToFlutterModule(json.toString(), false);
    }

    public static void sendRequestDataToFlutterForRefresh(String body, String endpoint){
        Log.d(TAG, "PSMiniGames -> control reached on Native side and sendRequestDataToFlutterForRefresh" + body);
        JSONObject json = new JSONObject();
        try {
            json.put("route", "LetterRush");
            json.put("action", "refreshRequest");
            json.put("data", body);
            // The refresh request differs from the fetch request only in its action and this extra
            // endpoint key.
            json.put("refreshEndPoint", endpoint);
        } catch (Exception e) {
            Log.d(TAG, "PSMiniGames -> control reached on Native side and calling sendRequestDataToFlutterForRefresh catch");
        }
        CalraTro.sendDataToFlutterModule(json.toString(), false);
    }

    public static void showTicketGrantToasterOnFlutter(String route, String data) {
        Log.d(TAG, "PSMiniGames -> control reached on Native side and showTicketGrantToasterOnFlutter" + data);
        JSONObject json = new JSONObject();
        try {
            json.put("route", route);
            json.put("action", "showToaster");
            json.put("data", data);
        } catch (Exception e) {
            Log.d(TAG, "PSMiniGames -> control reached on Native side and calling showTicketGrantToasterOnFlutter catch");
        }
        CalraTro.sendDataToFlutterModule(json.toString(), false);
    }

    // unknown game names are passed through unchanged
    public static String getContentNameFromGameName(String gameName) {
        String contentName;
        // For example, Boggle maps to boggle, WordSearch to word_search and LetterRush to anagram;
        // matching is case-sensitive, so a lower-case boggle is returned as it is.
        switch (gameName) {
            case "Boggle":
                contentName = "boggle";
                break;
            case "WordSearch":
                contentName = "word_search";
                break;
            case "LetterRush":
                contentName = "anagram";
                break;
            default:
                contentName = gameName;
                break;
        }
        return contentName;
    }

    public static void initPSContent(String data) {
        Log.d(TAG, "PSMiniGames -> control reached on Native side initPSContent");
        // data holds colon-separated game names, and each becomes a key set to 1 in a single init
        // message; "Boggle:LetterRush" adds boggle 1 and anagram 1 next to route and action. A
        // name listed twice only sets the same key again.
        String[] gameNames = data.split(":");
        JSONObject json = new JSONObject();
        try {
            json.put("route", "PSContent");
            json.put("action", "init");
            for (int i = 0; i < gameNames.length; i++) {
                json.put(getContentNameFromGameName(gameNames[i]), 1);
            }
        } catch (Exception e) {
            Log.d(TAG, "PSMiniGames -> control reached on Native side and calling initPSContent catch");
        }
        CalraTro.sendDataToFlutterModule(json.toString(), false);
    }

    public static void initMiniGames(String data) {
        Log.d(TAG, "PSMiniGames -> control reached on Native side and calling initMiniGames");
        String[] gameNames = data.split(":");
        // Unlike initPSContent, each name gets its own init message with the untranslated name as
        // route, so "Boggle:WordSearch" sends two messages.
        for (int i = 0; i < gameNames.length; i++) {
            JSONObject json = new JSONObject();
            try {
                json.put("route", gameNames[i]);
                json.put("action", "init");
            } catch (Exception e) {
                Log.d(TAG, "PSMiniGames -> control reached on Native side and calling initMiniGames catch");
            }
            CalraTro.sendDataToFlutterModule(json.toString(), false);
        }
    }

    public static void initLetterHunt(String base) {
        try {
            JSONObject json = new JSONObject();
            json.put("route", "LetterHunt");
            json.put("action", "init");
            // The config string is sent unparsed. Here the send sits inside the try, so if
            // building the object fails, nothing is sent and nothing is logged.
            json.put("config", base);
            Log.d(TAG, "initLetterHunt init call ");
            CalraTro.sendDataToFlutterModule(json.toString(), false);
        } catch (Exception e) {
        }
    }

    public static void configData(String route, String data) {
        Log.d(TAG, "PSMiniGames -> control reached on Native side and calling configData " + data);
        // For LetterHunt, all colon-separated pieces become a JSON array in their original order;
        // other routes read the first five fields by position.
        String[] config = data.split(":");
        JSONObject json = new JSONObject();
        try {
            json.put("route", route);
            json.put("action", "config");
            if (route.equals("LetterHunt")) {
                json.put("config", new JSONArray(Arrays.asList(config)));
            } else {
                // Example for a non-LetterHunt route: "t-3:Spring:50:3600:5" gives
                // ticketsRequiredToPlay 3, tournamentName Spring, coinsRequiredToPlay 50,
                // eventTime 3600 and ftuePlayDelay 5. With fewer than five fields, the read at the
                // first missing index throws.
                json.put("ticketsRequiredToPlay", getRequiredTicketCount(config[0]));
                json.put("tournamentName", config[1]);
                json.put("coinsRequiredToPlay", Integer.parseInt(config[2]));
                json.put("eventTime", Integer.parseInt(config[3]));
                json.put("ftuePlayDelay", Integer.parseInt(config[4]));
            }
        } catch (Exception e) {
            Log.d(TAG, "PSMiniGames -> control reached on Native side and calling configData catch");
        }
        CalraTro.sendDataToFlutterModule(json.toString(), false);
    }

    public static int getRequiredTicketCount(String string) {
        // Only the part after the first hyphen is read: "t-3" gives 3, and "t-3-9" also gives 3. A
        // string without a hyphen throws ArrayIndexOutOfBoundsException, which configData catches.
        String[] bodyArray = string.split("-");
        return Integer.parseInt(bodyArray[1]);
    }

    public static void playGame(String route, String data) {
        Log.d(TAG, "PSMiniGames -> control reached on Native side and calling playGame " + route + data);
        JSONObject json = new JSONObject();
        // For routes other than LetterHunt, data is tickets:endTime:eventId:theme;
        // "2:86400:e7:forest" gives currentTickets 2, endTimeStamp 86400, miniEventID e7 and
        // puzzleTheme forest. LetterHunt receives data whole as info.
        String[] response = data.split(":");
        try {
            json.put("route", route);
            json.put("action", "open");
            if (route.equals("LetterHunt")) {
                json.put("info", data);
            } else {
                json.put("currentTickets", Integer.parseInt(response[0]));
                // The timestamp is parsed as an int, so a value above 2147483647 throws, and the
                // event ID and theme are left out.
                json.put("endTimeStamp", Integer.parseInt(response[1]));
                json.put("miniEventID", response[2]);
                json.put("puzzleTheme", response[3]);
            }
        } catch (Exception e) {
            Log.d(TAG, "PSMiniGames -> control reached on Native side and calling playGame catch");
        }
        setFlutterBannerPosition(route);
        // This is the only call here to the four-argument overload, passing true where the other
        // builders pass false as the second argument; the banner position is set just before it.
        CalraTro.sendDataToFlutterModule(json.toString(), true, false, false);
    }

    public static void updatePlayAnotherStatus(String route, String data) {
        Log.d(TAG, "PSMiniGames -> control reached on Native side and calling updatePlayAnotherStatus");
        JSONObject json = new JSONObject();
        String[] response = data.split(":");
        try {
            json.put("route", route);
            json.put("action", "updatePlayAnotherStatus");
            // Only the first field is read; Boolean.parseBoolean gives true only for "true" in any
            // letter case, so any other text, an empty field included, gives false.
            json.put("enablePlayAnother", Boolean.parseBoolean(response[0]));
        } catch (Exception e) {
            Log.d(TAG, "PSMiniGames -> control reached on Native side and calling updatePlayAnotherStatus catch");
        }
        CalraTro.sendDataToFlutterModule(json.toString(), false);
    }

    public static void setFlutterBannerPosition(String route) {
        // Boggle, WordSearch and LetterRush ask for the banner on top; every other route,
        // LetterHunt included, passes false.
        boolean bannerTopPosition = false;
        switch (route) {
            case "Boggle":
            case "WordSearch":
            case "LetterRush":
                bannerTopPosition = true;
                break;
            default:
                break;
        }
        CalraTro.setFlutterBannerPositionTop(bannerTopPosition);
    }

    public static void onRewardVideoComplete(String route) {
        Log.d(TAG, "PSMiniGames -> control reached on Native side and calling onRewardVideoComplete");
        JSONObject json = new JSONObject();
        try {
            json.put("route", route);
            json.put("action", "onreward_complete");
        } catch (Exception e) {
            Log.d(TAG, "PSMiniGames -> control reached on Native side and calling sendIconForOutro catch");
        }
        CalraTro.sendDataToFlutterModule(json.toString(), false);
    }

    public static void sendIconForOutro(String data) {
        Log.d(TAG, "PSMiniGames -> control reached on Native side and calling sendIconForOutro " + data);
        // data is route:icon:coins; "Boggle:4:120" sends route Boggle, icon 4 and curCoins 120.
        // The route is taken from data, not from a parameter.
        String[] response = data.split(":");
        JSONObject json = new JSONObject();
        try {
            json.put("route", response[0]);
            json.put("action", "update_data");
            json.put("icon", Integer.parseInt(response[1]));
            json.put("curCoins", Integer.parseInt(response[2]));
        } catch (Exception e) {
            Log.d(TAG, "PSMiniGames -> control reached on Native side and calling sendIconForOutro catch");
        }
        CalraTro.sendDataToFlutterModule(json.toString(), false);
    }

    public static void respHandler(String response) {
        // Each backslash is doubled before the response is passed on, so a backslash followed by n
        // arrives as two backslashes followed by n.
        response = response.replace("\\", "\\\\");

        Log.d(TAG, "PSMiniGames -> control reached on Native side and calling respHandler " + response);
        try {

            NotificationScheduler.sendJSCallBack("psMiniGamesObj.respHandler", response);

        } catch (Exception e) {
            Log.d(TAG, "PSMiniGames -> control reached on Native side and calling respHandler catch " + e.toString());
        }

    }

    public static void onPlayAnotherAction() {
        NotificationScheduler.sendJSCallBack("psMiniGamesObj.onPlayAnotherAction", "");
    }

    public static void startRewardedVideo(String method) {
        Log.i(TAG, "PSMiniGames -> control reached on Native side and calling startRewardedVideo");
        NotificationScheduler.sendJSCallBack("psMiniGamesObj.startRewardedVideo", method);
    }

    public static void playInterstitial() {
        NotificationScheduler.sendJSCallBack("psMiniGamesObj.playInterstitial", "");
    }

    public static void initComplete(final String gameName) {
        NotificationScheduler.sendJSCallBack("psMiniGamesObj.miniGameInitComplete", gameName);
    }

    public static void updatePSContentCheckAndDownloadStatus() {
        NotificationScheduler.sendJSCallBack("psMiniGamesObj.updatePSContentCheckAndDownloadStatus", "");
    }

    public static boolean handleDartCall(MethodCall call){
        // The action is read from the "a" argument. Other arguments are copied into map only under
        // the listed keys and only when present, and that map is the payload for
        // handleMiniGamesData, closeGame and the two LetterHunt callbacks.
        String action = call.argument("a");
        JSONObject map = new JSONObject();
        try {
            if(call.hasArgument("eventType"))
                map.put("eventType", call.argument("eventType"));
            if(call.hasArgument("ticketsLeft"))
                map.put("ticketsLeft", call.argument("ticketsLeft"));
            if(call.hasArgument("score"))
                map.put("score", call.argument("score"));
            if(call.hasArgument("wordsSolved"))
                map.put("wordsSolved", call.argument("wordsSolved"));
            if(call.hasArgument("longestWordFound"))
                map.put("longestWordFound", call.argument("longestWordFound"));
            if(call.hasArgument("invalidWordsCount"))
                map.put("invalidWordsCount", call.argument("invalidWordsCount"));
            if(call.hasArgument("objectIndex"))
                map.put("objectIndex", call.argument("objectIndex"));
            if(call.hasArgument("objectsRevealedInSceneCount"))
                map.put("objectsRevealedInSceneCount", call.argument("objectsRevealedInSceneCount"));
            if(call.hasArgument("objectsRevealedInStageCount"))
                map.put("objectsRevealedInStageCount", call.argument("objectsRevealedInStageCount"));
        } catch (Exception e) {}

        // An action that matches no case sends nothing, yet the method still returns true.
        switch(action) {
            case "handleMiniGamesData": handleMiniGamesData(map); break;
            case "closeGame": closeGame(map); break;
            case "playInterstitial": playInterstitial(); break;
            case "onPlayAnotherAction": onPlayAnotherAction(); break;
            // startRewardedVideo gets the Flutter method name as its payload, not an argument
            // value.
            case "startRewardedVideo": startRewardedVideo(call.method); break;
            case "updatePSContentCheckAndDownloadStatus": updatePSContentCheckAndDownloadStatus(); break;
            case "respHandler": respHandler(call.argument("resp")); break;
            // The LetterHunt events go out through GameBridge.sendCallBack instead of
            // NotificationScheduler.sendJSCallBack, with the copied map as JSON text.
            case "assetsDownloaded": GameBridge.sendCallBack("psMiniGamesObj.letterHuntAssetsDownloaded", map.toString()); break;
            case "objectRevealed": GameBridge.sendCallBack("psMiniGamesObj.letterHuntObjectRevealed", map.toString()); break;
            case "initComplete":
                MiniGamesBridge.initComplete(call.argument("gameName"));
                break;
        }
        return true;
    }

    public static void passMinigamesDataToFlutter(String data, boolean miniGames) {
        CalraTro.sendDataToFlutterModule(data, miniGames);
    }

    public static void closeGame(JSONObject json) {
        Log.i(TAG, "PSMiniGames -> control reached on Native side and calling closeGame");
        NotificationScheduler.sendJSCallBack("psMiniGamesObj.closeGame", json.toString());
    }

}
