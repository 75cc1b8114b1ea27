package sharing;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bridge.AnalyticsTracker;
import app.bridge.AppInfo;
import app.cydara.SharedDataBridge;
import app.cydara.SharedDataHelper;
import calratro.CalraTro;

/**
 * Data shared between the sister games: each game keeps its own row, keyed by its game id, in its
 * PSShareData.db; the rows of the other installed games are read from their databases.
 */
public class GameDataSharing {

    /**
     * listOfApps is a comma-separated list of package names.
     */
    public static boolean areAnyOfTheAppsInstalled(String listOfApps) {
        for (String packageName : listOfApps.split(",")) {
            if (AppInfo.isAppInstalled(packageName.trim())) {
                return true;
            }
        }
        return false;
    }

    public static void shareDataBetweenGames(String allGamesData, String crossGameProgress) {
        new SharedDataHelper(SharedDataBridge.activity).insertContact(allGamesData, AppInfo.getCurrentTimestamp(), crossGameProgress);
    }

    /**
     * bundleIds and gameIds are comma-separated lists that line up by index. The rows found go to
     * Dart as {route: "pspn", controller: "quests", action: "sharedData", data: [...]}.
     */
    public static void gettingSharedData(String bundleIds, String gameIds) {
        String[] packageNames = bundleIds.split(",", -1);
        String[] ids = gameIds.split(",", -1);
        JSONArray games = new JSONArray();
        for (int i = 0; i < packageNames.length && i < ids.length; i++) {
            String packageName = packageNames[i].trim();
            if (!AppInfo.isAppInstalled(packageName)) {
                continue;
            }
            try {
                Context gameContext = SharedDataBridge.activity.createPackageContext(packageName, 0);
                Cursor cursor = new SharedDataHelper(gameContext).getData(Integer.parseInt(ids[i].trim()));
                try {
                    if (cursor.moveToFirst()) {
                        JSONObject game = new JSONObject();
                        game.put("bundleId", packageName);
                        game.put("gameId", ids[i].trim());
                        game.put("allGamesData", cursor.getString(cursor.getColumnIndexOrThrow("allGamesData")));
                        game.put("lastUpdate", cursor.getLong(cursor.getColumnIndexOrThrow("lastUpdate")));
                        game.put("crossGameProgress", cursor.getString(cursor.getColumnIndexOrThrow("crossGameProgress")));
                        games.put(game);
                    }
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                Log.i("Crossword GO!", "No shared data from " + packageName + ": " + e.getMessage());
            }
        }
        try {
            JSONObject response = new JSONObject();
            response.put("route", "pspn");
            response.put("controller", "quests");
            response.put("action", "sharedData");
            response.put("data", games);
            CalraTro.sendDataToFlutterModule(response.toString(), false);
        } catch (Exception e) {
            AnalyticsTracker.logException(e);
        }
    }
}
