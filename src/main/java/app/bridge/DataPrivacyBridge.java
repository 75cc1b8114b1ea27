/*
 * Relays privacy-data messages between native code and the Dart side. One inbound method hands a
 * JSON string to GameBridge. Three outbound methods each build a small JSON object with route
 * "data_privacy" plus an action name, and send it through CalraTro.sendDataToFlutterModule.
 */
package app.bridge;

import android.util.Log;

import org.json.JSONObject;

import app.notif.GameBridge;
import calratro.CalraTro;

public class DataPrivacyBridge {

    public static void sendDataPrivacyStatesToGame(String dataJsonString) {
        Log.d("Crossword GO!", "Flutter call back to native:" + dataJsonString);
        GameBridge.updateUserPrivacyDataFromDart(dataJsonString);
    }

    //START Methods to trigger function in Dart side

    public static void checkAndCancelDeleteRequestOnLogin(String userId,String gameId){
        // Unlike the other two actions, this one also carries the user id as refId and the game id
        // as gid.
        JSONObject rawData = new JSONObject();
        try {
            rawData.put("route", "data_privacy");
            rawData.put("action", "checkAndSendCancelDeletionRequestOnLogin");
            rawData.put("refId", userId);
            rawData.put("gid",gameId);
        }
        catch (Exception e){

        }
        // The second argument is false for every outbound message in this class.
        CalraTro.sendDataToFlutterModule(rawData.toString(), false);
    }

    public static void triggerCancelDeleteRequestOnDart(){
        JSONObject rawData = new JSONObject();
        try {
            rawData.put("route", "data_privacy");
            rawData.put("action", "sendCancelDeletionRequest");
        }
        catch (Exception e){

        }
        CalraTro.sendDataToFlutterModule(rawData.toString(), false);
    }

    public static void triggerStatusUpdateForDataPrivacyRequestsOnDart(){
        JSONObject rawData = new JSONObject();
        try {
            rawData.put("route", "data_privacy");
            rawData.put("action", "updateDataRequestStatus");
        }
        catch (Exception e){

        }
        CalraTro.sendDataToFlutterModule(rawData.toString(), false);

    }

}
