/*
 * Keeps a process-wide map from experiment name to chosen variant, read through GameBridge from
 * stored JSON shaped {"arr":[{"expName":...,"chosenVariant":...}]}. get() needs setContext first,
 * lazily creates the shared instance and reloads on every call. getChosenVariant reads the static
 * map directly.
 */
package app.bridge;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.notif.AdmonConfig;
import app.notif.GameBridge;

public class Experiment {

    public String experimentName = null;
    public String variantName = null;

    public static Context appContext;

    public static String getChosenVariant(String experimentName){
        // Names never loaded map to "0".
        if(expMap.containsKey(experimentName))
            return (String)expMap.get(experimentName);
        else
            return "0";
    }

    public static HashMap getExpMap(){
        return expMap;
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public final boolean loadExperiments() {
        try {

            String currentExperiments;

            currentExperiments = GameBridge.loadFromLocalStorage(AdmonConfig.userExperimentFileName);

            JSONObject dataJObj = new JSONObject(currentExperiments);

            JSONArray arr = dataJObj.getJSONArray("arr");

            // Entries overwrite earlier ones and the map is never cleared, so a name dropped from
            // storage keeps its old variant. If a later entry is malformed, earlier ones stay and
            // false is returned.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jObj = arr.getJSONObject(i);
                expMap.put(jObj.getString("expName"),jObj.getString("chosenVariant"));
            }

            return true;

        } catch (Exception e) {
            Log.i("Crossword GO!", "No data for Experiment yet.");
            return false;
        }
    }

    public static HashMap expMap = new HashMap();

    public static Experiment sharedInstance;


    public static Experiment get() throws Exception {
        if (appContext == null)
            throw new Exception("Experiment context must be initialized before asking for Experiment object.");

        Experiment experiment;

        if (sharedInstance == null) {
            sharedInstance = experiment = new Experiment();
        } else {
            experiment = sharedInstance;
        }

        experiment.loadExperiments();

        return experiment;
    }
}
