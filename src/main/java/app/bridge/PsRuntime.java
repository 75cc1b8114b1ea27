/*
 * Holds a key-value map of runtime settings that init fills by loading a stored JSON file and
 * parsing its "r" field. Lookups are served from that map, which stays empty until a load
 * succeeds, so they return 0 or null before then. The string getter is the exception: it reads
 * through GameData rather than this map.
 */
package app.bridge;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import app.notif.AdmonConfig;
import app.notif.GameBridge;
import app.notif.GameData;

public class PsRuntime {
    public static JSONObject runtimeData = new JSONObject();

    public static int getRawRuntimeInt(String key) {
        Log.d("Crossword GO!", "calling getRawRuntime PSRuntime" +key);
        int value = 0;
        try {
            // load stores every value as a string, and org.json's getInt converts numeric text, so
            // "7" yields 7. A missing or non-numeric key is logged and yields 0.
            value = runtimeData.getInt(key);
            Log.d("Crossword GO!", "value getRawRuntime PSRuntime" +value);
        } catch (Exception e) {
            AnalyticsTracker.logException(e);
        }
        return value;
    }

    public static String getRawRuntimeString(String key) {
        Log.d("Crossword GO!", "calling getRawRuntime PSRuntime" +key);
        String value = null;
        try {
            value = GameData.get().getRawRuntime(key);
            Log.d("Crossword GO!", "value getRawRuntime PSRuntime" +value);
        } catch (Exception e) {
            AnalyticsTracker.logException(e);
        }
        return value;
    }

    public static String getRawRuntimeStringAdmon(String key) {
        Log.d("Crossword GO!", "Admon calling getRawRuntime PSRuntime "+ key);
        String value = null;
        if(runtimeData == null)
            return null;
        try {
            // An absent key returns null without logging an exception.
            if(runtimeData.has(key))
                value = runtimeData.getString(key);
            Log.d("Crossword GO!", "Admon value getRawRuntime PSRuntime " +value+" "+runtimeData);
        } catch (Exception e) {
            AnalyticsTracker.logException(e);
        }
        return value;
    }

    public static Context appContext;

    public static void init(Context context) {
        setContext(context);
        load();
    }

    public static boolean load() {
        try {
            String storedJson = GameBridge.loadFromLocalStorage(AdmonConfig.runtimeFileName);
            Log.d("Crossword GO!", storedJson);
            JSONObject rootJSON = new JSONObject(storedJson);
            String runtimePairs = rootJSON.getString("r").replace("\\u0026", "&");
            runtimeData = new JSONObject();
            // Entries are "key,value" pairs separated by ';'
            String [] tokens = runtimePairs.split(";");
            for (String token : tokens) {
                // The limit of 2 splits only at the first comma, so values may contain commas:
                // "a,1;b,x,y;c" gives a="1" and b="x,y", while c is dropped for lacking a comma.
                String [] keyVal = token.split(",", 2);
                if (keyVal.length == 2)
                    runtimeData.put(keyVal[0], keyVal[1]);
            }
            return true;
        }
        catch (Exception e) {
            Log.i("Crossword GO!", "No data for PSRuntime yet.");
            return false;
        }
    }

    public static void setContext(Context context) {
        appContext = context;
    }
}
