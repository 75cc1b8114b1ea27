/*
 * Collects game analytics events and delivers them through GameBridge callbacks or a direct HTTP
 * post. trackCounter and trackLatency pack nine fields into one colon-separated string and hand it
 * to the game, waiting 20 seconds when the platform has not finished initialising.
 * trackCounterImmediate posts to the tracking server itself with the user's tracking ref id.
 * trackCounterCpp drops known engine log lines and reports the rest as JS errors. The senders
 * share the static sentTracking map, so an identical packed event in the same timestamp goes out
 * once, and the singleton from get() needs setContext first.
 */
package app.bridge;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import app.notif.GameBridge;
import app.notif.GameData;

public class TrackingManager {
   public static Context context = null;
   /**
    * Most recent tracking string read back from the game's stored cg_track.json by loadJsTracking;
    * it keeps its previous value when the file or key is absent.
    */
   public static String lastNTracking = "";
   public static int lastNTrackingCount = 0;
   public static TrackingManager instance = null;
   public static UserProfile userProfile;
   public static GameData flutterUser;
   public static ServerController trackingRequest = null;
   /**
    * Returned as is by attemptSync; nothing in this class assigns it, so it stays false until set
    * from outside.
    */
   public static boolean syncAllowed;
   public static CopyOnWriteArrayList trackingData = null;
   /**
    * Holds every key already sent, as packed event plus ":" plus timestamp, and is shared by
    * trackCounter, trackCounterImmediate and trackLatency.
    */
   public static HashMap sentTracking = new HashMap();
   public long lastSync = 0L;
   public int originId = 0;
   public int versionCodeCache = 0;
   /**
    * Set to 1 by trackCounterCpp the first time the depth-uniform warning is reported, after which
    * that warning is filtered out.
    */
   public static int depthWarningSeen = 0;

   /**
    * Loads the user profile into the static field; when UserProfile has no context or get()
    * throws, the failure is only logged and userProfile keeps its previous value.
    */
   public TrackingManager() {
      try {
         userProfile = UserProfile.get();
      } catch (Exception e) {
         Log.i("Crossword GO!", "No tracking data yet");
      }
   }

   public static boolean attemptSync() {
      return syncAllowed;
   }

   public static String sanitize(String text) {
      return text.replace(":", "-").replace("\n", "");
   }

   /**
    * UserProfile.missingUserFile is set only when UserProfile.loadFromFile finds no stored user
    * file, so this sends only after such a load has run. The event carries the current timestamp
    * and OS version as its fifth and sixth fields and goes through trackCounterImmediate, straight
    * to the server rather than waiting on the game bridge.
    */
   public static void gameLoadTracking() {
      if (UserProfile.missingUserFile) {
         trackCounterImmediate("first_launch", "screen_loaded", "", "", AppInfo.getCurrentTimestamp() + "", AppInfo.getOsVersion(), "", "", "");
      }
   }

   /**
    * Throws until setContext has been called; the first successful call creates the instance and
    * runs initialize(), and later calls return the same object.
    */
   public static TrackingManager get() throws Exception {
      if (context == null) {
         throw new Exception("Tracking context needs to be set before getting tracking object.");
      } else {
         if (instance == null) {
            instance = new TrackingManager();
            instance.initialize();
         }
         return instance;
      }
   }

   /**
    * Rereads storage on every call, so the result is the latest stored value or, if loading fails,
    * the last one read.
    */
   public static String getLastNJsTracking() {
      loadJsTracking();
      return lastNTracking;
   }

   /**
    * Reads lastNTracking and lastNTrackingCount from the game's local storage; a missing file,
    * invalid JSON or a wrong-typed value is caught and logged, leaving fields not yet read
    * unchanged.
    */
   public static void loadJsTracking() {
      try {
         String storedJson = GameBridge.loadFromLocalStorage("cg_track.json");
         JSONObject json = new JSONObject(storedJson);
         if (json.has("lastNTracking")) {
            lastNTracking = json.getString("lastNTracking");
         }
         if (json.has("lastNTrackingCount")) {
            lastNTrackingCount = json.getInt("lastNTrackingCount");
         }
      } catch (Exception e) {
         Log.i("Crossword GO!", "No tracking data yet - js.");
      }
   }

   /**
    * Only non-sync actions are logged; a sync response is ignored and its success flag is not
    * checked.
    */
   public static void respHandler(String action, JSONObject data, boolean success) {
      if (!action.equals("sync")) {
         Log.i("Crossword GO!", "Unknown action received from server." + "Action:" + action + ";Data:" + data);
      }
   }

   public static void setContext(Context appContext) {
      context = appContext;
   }

   /**
    * Sends the event through the game bridge. Nothing is sent when category is null or empty. A
    * null value becomes "0" and every other null field becomes "", so the packed string always has nine
    * fields.
    */
   public static void trackCounter(String category, String subCategory, String message, String detail, String extra, String info, String note, String value, String tag) {
      if (category != null && !category.isEmpty()) {
         try {
            if (subCategory == null) {
               subCategory = "";
            }
            if (message == null) {
               message = "";
            }
            if (detail == null) {
               detail = "";
            }
            if (extra == null) {
               extra = "";
            }
            if (info == null) {
               info = "";
            }
            if (note == null) {
               note = "";
            }
            if (value == null) {
               value = "0";
            }
            if (tag == null) {
               tag = "";
            }

            // With category "level", subCategory "start", value null and the rest null, pack is
            // "level:start::::::0:", nine fields split by eight colons; only the fields after
            // category go through sanitize, which turns "a:b\nc" into "a-bc".
            String pack = category + ":" + sanitize(subCategory) + ":" + sanitize(message) + ":" + sanitize(detail) + ":" + sanitize(extra) + ":" + sanitize(info) + ":" + sanitize(note) + ":" + sanitize(value) + ":" + sanitize(tag);
            // The same event is sent only once per timestamp
            String dedupeKey = pack + ":" + AppInfo.getCurrentTimestamp();

            if (sentTracking.get(dedupeKey) != null) {
               Log.i("Crossword GO!", "Not Sending back:" + pack);
            } else {
               // The key is recorded before delivery, so a later identical call in the same
               // timestamp is logged and dropped even while the first one is still waiting on its
               // timer.
               sentTracking.put(dedupeKey, true);
               Log.i("Crossword GO!", "Sending back:" + pack);
               if (!GameBridge.platformInitCompleted()) {
                  // Platform not ready yet: deliver after a delay
                  final Timer timer = new Timer();
                  timer.schedule(new TimerTask() {
                     @Override
                     public void run() {
                        try {
                           JSONObject json = new JSONObject();
                           json.put("route", "psUtil");
                           json.put("action", "tracking");
                           json.put("data", pack);
                           GameBridge.sendCallBack(json.toString());
                        } catch (Exception e1) {
                        }
                        // Cancelling after the single run ends this Timer's background thread,
                        // which would otherwise stay alive.
                        timer.cancel();
                     }
                  }, 20000L);
               } else {
                  try {
                     JSONObject json = new JSONObject();
                     json.put("route", "psUtil");
                     json.put("action", "tracking");
                     json.put("data", pack);
                     GameBridge.sendCallBack(json.toString());
                  } catch (Exception e1) {
                  }
               }
            }
         } catch (Exception e) {
            AnalyticsTracker.logException(e);
         }

      }
   }

   /**
    * Handles messages from the engine side: known noise is dropped, and any other message is
    * reported through trackCounter, sent as an analytics event and optionally shown in a popup.
    * message must not be null, since startsWith is called on it first.
    */
   public static void trackCounterCpp(String category, String subCategory, String message, String detail, String extra, String info, String note, String value, String tag) {
      // Engine log lines that are not reported as JS errors
      if (message.startsWith("cocos2d: fullPathForFilename:") || message.startsWith("DEBUG::") || message.startsWith("TRACE::") || message.startsWith("INFO::") || message.startsWith("WARNING::") || message.startsWith("ERROR::") || message.startsWith("\n") || message.startsWith("Inner ") || message.startsWith("Evaluating ") || message.startsWith("offest ") || message.startsWith("ScriptingCore:: evaluateScript fail:") || message.startsWith("In the constructor of") || message.startsWith("Number of") || message.startsWith("cocos2d: SpriteBatchNode:") || message.startsWith("jsbindings: finalizing JS") || message.startsWith("debug info:") || message.startsWith("basic_object_finalize") || message.startsWith("[WebSocket::init]") || message.startsWith("In the") || message.startsWith("create rendererRecreatedListener for GLProgramState") || message.startsWith("cocos2d: warning: Uniform not found: depth") && depthWarningSeen == 1 || message.startsWith("cocos2d: ERROR: Failed to link program") || message.startsWith("cocos2d: QuadCommand: resizing index") || message.startsWith("Cocos2d-JS v3.") || message.startsWith("JS: <no filename=\"filename\">") || message.startsWith("reload all texture") || message.startsWith("Dirty Uniform and Attributes of GLProgramState") || message.startsWith("Response failed, error buffer") || message.startsWith("if the index doesn") || message.startsWith("touchesBegan") || message.startsWith("touchesEnded") || message.startsWith("OpenGL") || message.startsWith("debug server") || message.startsWith("cocos_audioengine_focus_change") || message.startsWith("cocos2d: SpriteFrameCache:") || message.startsWith("touchesMoved") || message.startsWith("cocos2d: unsupported image format!")) {
         // A failed-response line is left out of reporting but tells the game to stop its syncs.
         if (message.startsWith("Response failed, error buffer")) {
            GameBridge.sendCallBack("utilObj.stopSyncs", "");
         }

      } else {
         // Setting the flag here makes the next depth warning match the filter above.
         if (message.startsWith("cocos2d: warning: Uniform not found: depth")) {
            depthWarningSeen = 1;
         }

         // Strips everything up to and including the first "assets/" (7 characters), so
         // "/data/app/assets/src/main.js:12" becomes "src/main.js:12".
         int assetsIndex = message.indexOf("assets/");
         if (assetsIndex != -1) {
            message = message.substring(assetsIndex + 7);
         }

         trackCounter(category, subCategory, message, detail, extra, info, note, value, tag);
         // Even version codes report under jsError and odd ones under jsErrorStaging; version code
         // 40 goes to jsError.
         if (AppInfo.getVersionCode() % 2 == 0) {
            AnalyticsTracker.syncFabricEvent("jsError", AppInfo.getBuildVersion() + " " + message);
         } else {
            AnalyticsTracker.syncFabricEvent("jsErrorStaging", AppInfo.getBuildVersion() + " " + message);
         }
         try {
            // The popup appears only when the showJSPopup variant parses to 1; a missing or
            // non-numeric variant throws and is ignored.
            if (Integer.parseInt(Experiment.getChosenVariant("showJSPopup")) == 1) {
               AppInfo.showAlert("JS Error", message);
            }
         } catch (Exception e) {
         }
      }
   }

   /**
    * Posts the event to the tracking server instead of going through the game bridge, so it does
    * not depend on platform initialisation. Null handling and the dedupe key match trackCounter,
    * but one timestamp is read and reused for both the key and the payload.
    */
   public static void trackCounterImmediate(String category, String subCategory, String message, String detail, String extra, String info, String note, String value, String tag) {
      if (category != null && !category.isEmpty()) {
         try {
            if (subCategory == null) {
               subCategory = "";
            }
            if (message == null) {
               message = "";
            }
            if (detail == null) {
               detail = "";
            }
            if (extra == null) {
               extra = "";
            }
            if (info == null) {
               info = "";
            }
            if (note == null) {
               note = "";
            }
            if (value == null) {
               value = "0";
            }
            if (tag == null) {
               tag = "";
            }
            String pack = category + ":" + sanitize(subCategory) + ":" + sanitize(message) + ":" + sanitize(detail) + ":" + sanitize(extra) + ":" + sanitize(info) + ":" + sanitize(note) + ":" + sanitize(value) + ":" + sanitize(tag);
            long timestamp = AppInfo.getCurrentTimestamp();
            String dedupeKey = pack + ":" + timestamp;

            if (sentTracking.get(dedupeKey) != null) {
               Log.i("Crossword GO!", "Not Sending back:" + pack);
            } else {
               sentTracking.put(dedupeKey, true);
               HashMap<String, String> map = new HashMap();
               JSONObject json = new JSONObject();
               json.put("c", "track");
               json.put("a", "sync");
               JSONObject trackData = new JSONObject();
               String snapshotRefId = "";
               String psId = "";

               try {
                  // Identity comes from GameData for a Flutter game and from UserProfile
                  // otherwise; if either lookup throws, the trace is printed and both ids stay
                  // empty.
                  if (GameBridge.getIsFlutterGame()) {
                     flutterUser = GameData.get();
                     snapshotRefId = "" + flutterUser.getTrackingRefId();
                     psId = "" + flutterUser.getPsId();
                  } else {
                     userProfile = UserProfile.get();
                     snapshotRefId = "" + userProfile.getTrackingRefId();
                     psId = "" + userProfile.getPsId();
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
               // An empty ref id is replaced so rid is never empty: dummy_refid for first_launch,
               // null_refid for any other category.
               if (category.equals("first_launch") && snapshotRefId.isEmpty()) {
                  snapshotRefId = "dummy_refid";
               } else if (snapshotRefId.isEmpty()) {
                  snapshotRefId = "null_refid";
               }
               trackData.put("tid", "1");
               trackData.put("gid", "39");
               trackData.put("cli", "0");
               trackData.put("or", "1");
               trackData.put("rid", snapshotRefId);
               trackData.put("gps", psId);
               // tr differs from pack: it starts with the ref id, adds version code and timestamp
               // after note, puts tag before value and ends with "^"; ref "r1", category "level",
               // other fields null, version 40 and timestamp T give "r1:level:::::::40:T::0:^".
               trackData.put("tr", snapshotRefId + ":" + category + ":" + sanitize(subCategory) + ":" + sanitize(message) + ":" + sanitize(detail) + ":" + sanitize(extra) + ":" + sanitize(info) + ":" + sanitize(note) + ":" + AppInfo.getVersionCode() + ":" + timestamp + ":" + sanitize(tag) + ":" + sanitize(value) + ":" + "^");
               json.put("d", trackData);
               map.put("data", json.toString());

               // A new ServerController is created for each event and kept in trackingRequest; the
               // form map carries the whole JSON envelope under the single key data.
               trackingRequest = new ServerController("https://tracker.example/tracking/rest"); trackingRequest.sendHttpRequest("track", "sync", map);
            }
         } catch (Exception e) {
            AnalyticsTracker.logException(e);
         }

      }
   }

   /**
    * Once the game bridge is initialised the event goes through trackCounter; before that it is
    * posted directly by trackCounterImmediate instead of waiting on trackCounter's timer.
    */
   public static void trackCounterNative(String category, String subCategory, String message, String detail, String extra, String info, String note, String value, String tag) {
      Log.i("Crossword GO!", "this is force update tracking " + category + " " + subCategory + " " + message + " " + detail + " " + extra + " " + info + " " + note + " " + value + " " + tag);
      if (GameBridge.platformInitCompleted()) {
         trackCounter(category, subCategory, message, detail, extra, info, note, value, tag);
      } else {
         trackCounterImmediate(category, subCategory, message, detail, extra, info, note, value, tag);
      }
   }

   /**
    * Same packing, dedupe and 20-second deferral as trackCounter, but the callback action is
    * latencyTracking; because the dedupe key has the same form, a latency event identical to an
    * already-sent counter event in the same timestamp is dropped.
    */
   public static void trackLatency(String category, String subCategory, String message, String detail, String extra, String info, String note, String value, String tag) {
      if (category != null && !category.isEmpty()) {
         try {
            if (subCategory == null) {
               subCategory = "";
            }
            if (message == null) {
               message = "";
            }
            if (detail == null) {
               detail = "";
            }
            if (extra == null) {
               extra = "";
            }
            if (info == null) {
               info = "";
            }
            if (note == null) {
               note = "";
            }
            if (value == null) {
               value = "0";
            }
            if (tag == null) {
               tag = "";
            }
            String pack = category + ":" + sanitize(subCategory) + ":" + sanitize(message) + ":" + sanitize(detail) + ":" + sanitize(extra) + ":" + sanitize(info) + ":" + sanitize(note) + ":" + sanitize(value) + ":" + sanitize(tag);
            String dedupeKey = pack + ":" + AppInfo.getCurrentTimestamp();
            if (sentTracking.get(dedupeKey) != null) {
               Log.i("Crossword GO!", "Not Sending back:" + pack);
            } else {
               sentTracking.put(dedupeKey, true);
               Log.i("Crossword GO!", "Sending back:" + pack);
               if (!GameBridge.platformInitCompleted()) {
                  // Platform not ready yet: deliver after a delay
                  final Timer timer = new Timer();
                  timer.schedule(new TimerTask() {
                     @Override
                     public void run() {
                        try {
                           JSONObject json = new JSONObject();
                           json.put("route", "psUtil");
                           json.put("action", "latencyTracking");
                           json.put("data", pack);
                           GameBridge.sendCallBack(json.toString());
                        } catch (Exception e1) {
                        }
                        timer.cancel();
                     }
                  }, 20000L);
               } else {
                  try {
                     JSONObject json = new JSONObject();
                     json.put("route", "psUtil");
                     json.put("action", "latencyTracking");
                     json.put("data", pack);
                     GameBridge.sendCallBack(json.toString());
                  } catch (Exception e1) {
                  }
               }
            }
         } catch (Exception e) {
            AnalyticsTracker.logException(e);
         }

      }
   }

   /**
    * Runs once from get(): it resets the shared trackingData list, asks AppInfo for a random
    * origin id between 1 and 100000 and fills the version-code cache. The catch branch repeats the
    * reset when a later step throws.
    */
   public final void initialize() {
      try {
         trackingData = new CopyOnWriteArrayList();
         originId = AppInfo.getRandomIntInRange(1, 100000);
         Log.i("Crossword GO!", "Creating new origin:" + originId);
         this.getVersionCode();
      } catch (Exception e) {
         Log.i("Crossword GO!", "No tracking data yet.");
         trackingData = new CopyOnWriteArrayList();
         originId = AppInfo.getRandomIntInRange(1, 100000);
         Log.i("Crossword GO!", "Creating new origin:" + originId);
      }
   }

   public long getLastSync() {
      return this.lastSync;
   }

   public int getNumEntries() {
      return trackingData.size();
   }

   public CopyOnWriteArrayList<JSONObject> getTrackingData() {
      return trackingData;
   }

   /**
    * Zero marks an empty cache: the package manager is queried until a non-zero code is read, and
    * a failed lookup stores 0, so the next call tries again.
    */
   public int getVersionCode() {
      if (this.versionCodeCache == 0) {
         try {
            this.versionCodeCache = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
         } catch (Exception e) {
            this.versionCodeCache = 0;
         }
      }
      return this.versionCodeCache;
   }

   public boolean save() {
      return true;
   }

   public void syncPendingTracking(boolean force, boolean immediate) {
   }

   public void syncTracking() {
      this.syncPendingTracking(false, false);
   }
}
