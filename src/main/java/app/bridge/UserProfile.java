/*
 * Keeps the player's identity and profile fields, read from the game's cg_user.json in local
 * storage, in one shared instance. get() throws until setContext is called, creates the instance
 * on first use and reloads it from storage on every call; the id getters reload again when their
 * field is empty. getBaseMap reads the static instance directly and expects get() to have created
 * it. The update and privacy methods send small JSON payloads to the game through GameBridge or
 * CalraTro rather than writing the file.
 */
package app.bridge;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

import app.notif.GameBridge;
import calratro.CalraTro;

public class UserProfile {
   public static Context context = null;
   /**
    * Set by loadFromFile when storage returns no user file and read by TrackingManager to send
    * first_launch; nothing in this class clears it.
    */
   public static boolean missingUserFile = false;
   public static UserProfile instance = null;
   public String psId = "";
   public String trackingRefId = "";
   public String syncId = "";
   public String gpsId = "";
   public String cydaraId = "";
   public String name = "";
   public String email = "";
   public String gender = "";
   public String fbid = "";
   public String isPayer = "0";
   public String curDevice = "";
   public String deviceId = "";
   public String deviceHash = "";
   public String infoHash = "";
   public String gameUserInfoHash = "";
   public String cydaraHash = "";
   public String created = "";
   public String chosenName = "";
   public String chosenEmail = "";

   public UserProfile() {
   }

   /**
    * Every call re-reads storage, so values the game has written to cg_user.json show up here; a
    * failed read leaves previous field values in place.
    */
   public static UserProfile get() throws Exception {
      if (context == null) {
         throw new Exception("User context must be initialized before asking for user object.");
      } else {
         if (instance == null) {
            instance = new UserProfile();
         }

         instance.loadFromFile();
         return instance;
      }
   }

   /**
    * The refId key carries psId, and the short keys gi and xh carry the game-user-info and cydara
    * hashes; the id getters reload from storage when their field is empty.
    */
   public static HashMap<String, String> getBaseMap() {
      HashMap<String, String> map = new HashMap();
      String accessToken = FacebookBridge.getAccessToken();
      map.put("refId", instance.getPsId());
      map.put("syncId", instance.getSyncId());
      map.put("cydaraId", instance.getCydaraId());
      map.put("trackingRefId", instance.getTrackingRefId());
      map.put("name", instance.getName());
      map.put("email", instance.getEmail());
      map.put("gender", instance.getGender());
      map.put("fbid", instance.getFbid());
      map.put("fbAccessToken", accessToken);
      map.put("curDevice", instance.getCurDevice());
      map.put("deviceId", instance.getDeviceId());
      map.put("infoHash", instance.getInfoHash());
      map.put("deviceHash", instance.getDeviceHash());
      map.put("gi", instance.getGameUserInfoHash());
      map.put("xh", instance.getCydaraHash());
      map.put("createdAt", instance.getCreated());
      return map;
   }

   /**
    * Joins syncId, index and the current timestamp with underscores, so syncId "abc" and index 2
    * give "abc_2_" followed by the timestamp; with no instance the prefix is "unknown".
    */
   public static String getPurchaseToken(int index) {
      return (instance != null ? instance.getRefId() : "unknown") + "_" + index + "_" + AppInfo.getCurrentTimestamp();
   }

   public static boolean isContextSet() {
      return context != null;
   }

   public static void setContext(Context appContext) {
      context = appContext;
   }

   /**
    * A failure inside the puts is swallowed, so the payload sent holds whatever keys were added
    * before it.
    */
   public static void showPrivacy(String theme, String refId, String trackingRefId, String countryCode, String su, String law) {
      JSONObject json = new JSONObject();

      try {
         json.put("route", "privacy");
         json.put("theme", theme);
         json.put("r", refId);
         json.put("tr", trackingRefId);
         json.put("g", "39");
         json.put("c", "0");
         json.put("cc", countryCode);
         json.put("su", su);
         json.put("law", law);
      } catch (Exception e) {
      }

      CalraTro.sendDataToFlutterModule(json.toString(), true, true);
   }

   /**
    * refId, name, email, gender, fbid, curDevice, deviceHash, infoHash and created are required. A
    * missing one throws and the method returns false; fields assigned before that key keep their
    * new values, while later ones keep the old.
    */
   public final boolean loadFromFile() {
      try {
         String storedJson = GameBridge.loadFromLocalStorage("cg_user.json");

         if (storedJson == null) {
            missingUserFile = true;
         }

         JSONObject json = new JSONObject(storedJson);

         this.psId = json.getString("refId");
         this.name = json.getString("name");
         this.email = json.getString("email");
         this.gender = json.getString("gender");
         this.fbid = json.getString("fbid");
         this.curDevice = json.getString("curDevice");
         if (json.has("deviceId")) {
            this.deviceId = json.getString("deviceId");
         }
         this.deviceHash = json.getString("deviceHash");
         this.infoHash = json.getString("infoHash");
         this.created = json.getString("created");
         if (json.has("gi")) {
            this.gameUserInfoHash = json.getString("gi");
         }

         if (json.has("xh")) {
            this.cydaraHash = json.getString("xh");
         }

         // Without a stored value, trackingRefId, syncId and cydaraId fall back to psId.
         if (json.has("trackingRefId")) {
            this.trackingRefId = json.getString("trackingRefId");
         } else {
            this.trackingRefId = this.psId;
         }

         if (json.has("chosenName")) {
            this.chosenName = json.getString("chosenName");
         }

         if (json.has("chosenEmail")) {
            this.chosenEmail = json.getString("chosenEmail");
         }

         if (json.has("isPayer")) {
            this.isPayer = json.getString("isPayer");
         }

         if (json.has("syncId")) {
            this.syncId = json.getString("syncId");
         } else {
            this.syncId = this.psId;
         }

         if (json.has("cydaraId")) {
            this.cydaraId = json.getString("cydaraId");
         } else {
            this.cydaraId = this.psId;
         }

         // gpsId falls back to trackingRefId, which must already be resolved above, so with refId
         // "42" and neither trackingRefId nor gpsid stored, gpsId becomes "42".
         if (json.has("gpsid")) {
            this.gpsId = json.getString("gpsid");
         } else {
            this.gpsId = this.trackingRefId;
         }

         return true;
      } catch (Exception e) {
         Log.i("Crossword GO!", "No data for user yet.");
         return false;
      }
   }

   public void acceptPrivacyPolicy() {
      GameBridge.sendCallBack("userObj.acceptPrivacyPolicy", new JSONObject().toString());
   }

   public String getChosenEmail() {
      return this.chosenEmail;
   }

   public String getChosenName() {
      return this.chosenName;
   }

   public String getCreated() {
      return this.created;
   }

   public String getCurDevice() {
      return this.curDevice;
   }

   public String getDeviceHash() {
      return this.deviceHash;
   }

   public String getDeviceId() {
      return this.deviceId;
   }

   public String getEmail() {
      return this.email;
   }

   public String getFbid() {
      return this.fbid;
   }

   public String getGameUserInfoHash() {
      return this.gameUserInfoHash;
   }

   public String getGender() {
      return this.gender;
   }

   public String getInfoHash() {
      return this.infoHash;
   }

   public String getIsPayer() {
      return this.isPayer;
   }

   public String getName() {
      return this.name;
   }

   /**
    * Reloads from storage when psId is empty; if the reload fails, the field stays as it was.
    */
   public String getPsId() {
      if (this.psId == null || this.psId == "") {
         this.loadFromFile();
      }

      return this.psId;
   }

   /**
    * Returns syncId, the same value as getSyncId.
    */
   public String getRefId() {
      if (this.syncId == null || this.syncId == "") {
         this.loadFromFile();
      }

      return this.syncId;
   }

   public String getSyncId() {
      if (this.syncId == null || this.syncId == "") {
         this.loadFromFile();
      }

      return this.syncId;
   }

   public String getTrackingRefId() {
      if (this.trackingRefId == null || this.trackingRefId == "") {
         this.loadFromFile();
      }

      return this.trackingRefId;
   }

   public String getCydaraHash() {
      return this.cydaraHash;
   }

   public String getCydaraId() {
      if (this.cydaraId == null || this.cydaraId == "") {
         this.loadFromFile();
      }

      return this.cydaraId;
   }

   /**
    * Sends the range as cmin and cmax without storing it on this instance.
    */
   public void updateAgeRange(String minAge, String maxAge) {
      JSONObject json = new JSONObject();

      try {
         json.put("cmin", minAge);
         json.put("cmax", maxAge);
      } catch (Exception e) {
      }

      GameBridge.sendCallBack("userObj.updateAgeRange", json.toString());
   }

   public void updateChosenCountry(String countryCode) {
      JSONObject json = new JSONObject();

      try {
         json.put("cc", countryCode);
      } catch (Exception e) {
      }

      GameBridge.sendCallBack("userObj.updateChosenCountry", json.toString());
   }

   /**
    * The chosen values are kept on this instance and sent as cn and ce; loadFromFile overwrites
    * them only when cg_user.json holds chosenName or chosenEmail.
    */
   public void updateNameEmail(String chosenName, String chosenEmail) {
      this.chosenName = chosenName;
      this.chosenEmail = chosenEmail;
      JSONObject json = new JSONObject();

      try {
         json.put("cn", this.chosenName);
         json.put("ce", this.chosenEmail);
      } catch (Exception e) {
      }

      GameBridge.sendCallBack("userObj.updateNameEmail", json.toString());
   }
}
