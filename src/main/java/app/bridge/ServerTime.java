/*
 * Keeps an estimate of server time by pairing a server timestamp with the device's
 * elapsed-since-boot clock at the moment the timestamp arrived, and saves both in shared
 * preferences. fetchServerTime sends a ping whose callback records the pair and sets synced.
 * getCurrentTime reloads the pair when it is unset, adds the seconds elapsed since sync, and falls
 * back to AppInfo's timestamp when no sync exists. init must set the context before
 * getCurrentTime, resetTime or a successful callback runs.
 */
package app.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class ServerTime
{
    public static Context appContext;
    public static boolean synced;

    /**
     * -1 means not yet loaded from preferences in this process; 0 means loaded or reset with no
     * usable sync.
     */
    public static long serverTime = -1;
    public static long elapsedAtSync = -1;

    public static Context getContext() {
        return appContext;
    }

    public static long getSyncedServerTime(){
        return serverTime;
    }

    public static long getElapsedAtSync(){
        return elapsedAtSync;
    }

    public static void setSynced(boolean isSynced)
    {
        synced=isSynced;
    }

    public static void setServerTime(long time){
        serverTime=time;
    }

    public static void setElapsedAtSync(long time){
        elapsedAtSync=time;
    }

    public static class ServerTimeSyncCallback extends ServerController.ServerResponseHandler {
        /**
         * Failure leaves synced false, so a later fetchServerTime call sends the ping again.
         */
        @Override
        public void onFailure(VolleyError error) {
        }

        @Override
        public void onSuccess(String response) {
            try {
                JSONObject data = new JSONObject(response);
                String ts = data.getString("ts");
                // The "ts" field arrives as a string and is parsed as a long; a missing field or
                // non-numeric text lands in the catch with nothing stored.
                ServerTime.setServerTime(Long.parseLong(ts));
                ServerTime.setElapsedAtSync(SystemClock.elapsedRealtime());
                SharedPreferences pref = getContext().getSharedPreferences("in.mellavo.crossword.go.serverTimePrefs", 0); // 0 - for private mode
                SharedPreferences.Editor edit = pref.edit();
                // Clearing first leaves the preferences holding only the two sync values.
                edit.clear();
                edit.putLong("last_synced_server_time",ServerTime.getSyncedServerTime());
                edit.putLong("last_synced_elapsed_time",ServerTime.getElapsedAtSync());
                edit.apply();
                ServerTime.setSynced(true);
            }catch(Exception e) {
                e.printStackTrace();
                Log.e("Crossword GO!", "Server Time Error Logs: "+e.toString());
            }
        }
    }

    public static void fetchServerTime() {
        // Once a sync has succeeded in this process, further calls send nothing.
        if(!synced) {
            try {
            HashMap<String, String> parameters = new HashMap<>();
                JSONObject requestParameters = new JSONObject();
                requestParameters.put("c", "user");
                requestParameters.put("a", "ping");
                parameters.put("data", requestParameters.toString());
                ServerController requestController = new ServerController("https://prod.api.example/login/rest");
                ServerController.setContext(appContext);
                final ServerController.ServerResponseHandler serverResponseHandler = new ServerTimeSyncCallback();
                requestController.setServerRespHandlerObject(serverResponseHandler);
                requestController.sendHttpRequest("user", "ping", parameters);
                }
                catch(Exception e){
                    e.printStackTrace();
                    Log.e("Crossword GO!", "Server Time Error Logs: "+e.toString());
                }
        }
    }

    // Resets the stored sync when the saved elapsed time is ahead of the current one (e.g. after a reboot)
    public static void resetIfExpired() {
        if (serverTime == -1 || elapsedAtSync == -1)
            return;
        long clock = SystemClock.elapsedRealtime();
        if (elapsedAtSync > clock)
            resetTime();
        return;
    }

    public static long getCurrentTime(){
        // Both preferences default to 0, so with nothing saved both fields become 0 and the
        // fallback below is used.
        if(serverTime== -1 || elapsedAtSync==-1) {
            SharedPreferences pref = appContext.getSharedPreferences("in.mellavo.crossword.go.serverTimePrefs", 0); // 0 - for private mode
            serverTime = pref.getLong("last_synced_server_time", 0);
            elapsedAtSync = pref.getLong("last_synced_elapsed_time", 0);
            resetIfExpired();
        }
        if(serverTime==0) {
            return AppInfo.getCurrentTimestamp();
        }
        // Elapsed milliseconds are truncated to seconds before subtracting, so serverTime is
        // treated as seconds: serverTime 1000, elapsedAtSync 5000 ms and now 65000 ms give 1000 +
        // (65 - 5) = 1060.
        long prev = serverTime + (SystemClock.elapsedRealtime()/1000 - elapsedAtSync/1000);
        return prev;
    }

    public static void init(Context context){
        appContext = context;
    }

    public static void resetTime() {
        // Zero rather than -1 marks the reset, so getCurrentTime uses the fallback timestamp
        // without rereading preferences.
        serverTime = 0;
        elapsedAtSync = 0;
        SharedPreferences pref = appContext.getSharedPreferences("in.mellavo.crossword.go.serverTimePrefs", 0); // 0 - for private mode
        SharedPreferences.Editor edit = pref.edit();
        edit.clear();
        edit.putLong("last_synced_server_time", serverTime);
        edit.putLong("last_synced_elapsed_time", elapsedAtSync);
        edit.apply();
    }
}
