/*
 * Loads quest notification settings and cydara notification settings from local storage through
 * TrackingReporter into one lazily created shared instance. setContext must run before get, and
 * every get reloads storage, so the fields reflect the latest saved files. saveNotifData and
 * saveCydaraNotifData write the two files that loadFromStorage reads. Text, reward and reward-type
 * lists are indexed by notification type, with defaults for types past their end.
 */
package app.cydara;

import android.content.Context;
import android.util.Log;

import notif.TrackingReporter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestNotifManager {

  public static QuestNotifManager instance;
  public static Context appContext;

  /**
   * Throws until setContext has run; the context is only checked here. The result of
   * loadFromStorage is ignored, so a failed load returns the instance with values from earlier
   * loads or the defaults.
   */
  public static QuestNotifManager get() throws Exception {
    if (null == appContext) {
      throw new Exception("Quest context must be initialized before asking for game object.");
    }
    if (null == instance) {
      instance = new QuestNotifManager();
    }
    instance.loadFromStorage();
    return instance;
  }

  public static boolean isContextSet() {
    return (appContext != null);
  }

  public static void setContext(Context newAppContext) {
    appContext = newAppContext;
  }

  public static void saveNotifData(
    int newDailyQuestUnlockTimeInSeconds,
    boolean newShouldShowDailyQuestNotif,
    boolean newIsDailyQuestCompleted
  ) {
    try {
      JSONObject newWordleQuests = new JSONObject();

      newWordleQuests.put("shouldShowDailyQuestNotif", newShouldShowDailyQuestNotif);
      newWordleQuests.put("isDailyQuestCompleted", newIsDailyQuestCompleted);
      newWordleQuests.put("dailyQuestUnlockTime", newDailyQuestUnlockTimeInSeconds);

      // Overwrites the whole quest file; cydaraNotifs is not written here, so loadFromStorage
      // takes those settings from the come-back file or from whatever the quest data holds.
      TrackingReporter.saveToLocalStorage("notif_wordle_quests.json", newWordleQuests.toString());
    }
    catch (Exception e) {
      TrackingReporter.logException(e);
    }
  }

  public static void saveCydaraNotifData(String newCydaraNotifs) {
    try {
      // Parsing first means invalid JSON is logged and nothing is saved; the stored text is the
      // parsed object re-serialised.
      JSONObject newCydaraNotifsObject = new JSONObject(newCydaraNotifs);
      TrackingReporter.saveToLocalStorage("come_back_notif_wordle_quests.json", newCydaraNotifsObject.toString());
    }
    catch (Exception e) {
      TrackingReporter.logException(e);
    }
  }

  /**
   * Defaults hold until a load sets a value, and a later load missing a key keeps the earlier
   * value.
   */
  public boolean shouldShowDailyQuestNotif = false;
  public boolean isDailyQuestCompleted = false;
  public long dailyQuestUnlockTime = 0;
  public boolean shouldObeyGlobalNotifCap = true;
  public int cydaraNotifCap = 0;
  public JSONObject cydaraNotifs = new JSONObject();
  public JSONArray cydaraNotifAlarmsInformation = new JSONArray();
  public boolean shouldSetCydaraAlarm = false;

  public ArrayList<String> notifStrings = new ArrayList<String>();

  public ArrayList<Double> notifRewards = new ArrayList<Double>();

  public ArrayList<Integer> notifRewardTypes = new ArrayList<Integer>();

  public final boolean loadFromStorage() {
    try {
      String questNotifData = TrackingReporter.loadFromLocalStorage("notif_wordle_quests.json");
      // A null or empty primary file falls back to the older wordle_quests.json.
      if (questNotifData == null || questNotifData.equals("")) {
        questNotifData = TrackingReporter.loadFromLocalStorage("wordle_quests.json");
      }
      // Only null stops here; an empty fallback string fails in the JSONObject constructor and is
      // logged, giving false.
      if (questNotifData == null) {
        return false;
      }

      JSONObject questsData = new JSONObject(questNotifData);
      // isNull is true for a missing key and for JSON null, so either leaves the current value in
      // place.
      if (!questsData.isNull("shouldShowDailyQuestNotif")){
        shouldShowDailyQuestNotif = questsData.getBoolean("shouldShowDailyQuestNotif");
        }
      if (!questsData.isNull("isDailyQuestCompleted")) {
        isDailyQuestCompleted = questsData.getBoolean("isDailyQuestCompleted");
        }
      if (!questsData.isNull("dailyQuestUnlockTime")) {
        dailyQuestUnlockTime = questsData.getLong("dailyQuestUnlockTime");
        }
      String loadedCydaraNotifData = TrackingReporter.loadFromLocalStorage("come_back_notif_wordle_quests.json");
      // A non-empty come-back file supplies the cydara settings. Otherwise the cydaraNotifs key
      // inside the quest data is used.
      if (loadedCydaraNotifData != null && !loadedCydaraNotifData.equals("")) {
          // setUpCydaraNotifInformation reads the "cydaraNotifs" key from whatever object it gets,
          // so the come-back file must hold that key at its top level like the quest data.
          JSONObject CydaraNotifs = new JSONObject(loadedCydaraNotifData);   
          setUpCydaraNotifInformation(CydaraNotifs);
      } else {
          setUpCydaraNotifInformation(questsData);
      }

    } catch (Exception exception) {
      TrackingReporter.logException(exception);
      Log.i("Crossword GO!", "No data for quest yet.");
      return false;
    }
    return true;
  }

  public boolean getShouldShowDailyQuestNotif() {
    return shouldShowDailyQuestNotif;
  }

  public boolean getIsDailyQuestCompleted() {
    return isDailyQuestCompleted;
  }

  public long getDailyQuestUnlockTime() {
    return dailyQuestUnlockTime;
  }

  public boolean getShouldObeyGlobalNotifCap()
  {
    return shouldObeyGlobalNotifCap;
  }

  public int getCydaraNotifCap()
  {
      return cydaraNotifCap;
  }
  public JSONArray getCydaraNotifAlarmsInformation() {
      return cydaraNotifAlarmsInformation;
    }
    
    public boolean isShouldSetCydaraAlarm() {
      return shouldSetCydaraAlarm;
    }

  /**
   * Every key under cydaraNotifs is optional. Errors are swallowed, so keys read before a bad one
   * are applied and the ones after it are not.
   */
  public void setUpCydaraNotifInformation(JSONObject questsData) {
    try{
        if (!questsData.isNull("cydaraNotifs")) {
            this.cydaraNotifs = questsData.getJSONObject("cydaraNotifs");
            if (!this.cydaraNotifs.isNull("cydaraNotfInformation")) {
              this.cydaraNotifAlarmsInformation = this.cydaraNotifs.getJSONArray("cydaraNotfInformation");
            }
            if (!this.cydaraNotifs.isNull("cydaraNotifCap")) {
              this.cydaraNotifCap = this.cydaraNotifs.getInt("cydaraNotifCap");
            }
            if (!this.cydaraNotifs.isNull("globalNotifCap")) {
              // Accepts an integer, where only 1 means obey, or a boolean; any other type is
              // logged and gives false. Example: 2 gives false, and the string "1" gives false.
              Object globalNotifCap = this.cydaraNotifs.get("globalNotifCap");
              Boolean shouldObeyGlobalCap = false;
              try {
                if (globalNotifCap instanceof Integer) {
                  shouldObeyGlobalCap = (this.cydaraNotifs.getInt("globalNotifCap") == 1);
                } else if (globalNotifCap instanceof Boolean) {
                  shouldObeyGlobalCap = (this.cydaraNotifs.getBoolean("globalNotifCap"));
                } else {
                  throw new Exception("CydaraNotifs globalNotifCap exception " +  globalNotifCap.toString());
                }
              } catch (Exception exception) {
                TrackingReporter.logException(exception);
              }
              this.shouldObeyGlobalNotifCap = shouldObeyGlobalCap;
            }
            if (!this.cydaraNotifs.isNull("shouldSetCydaraAlarm")) {
              this.shouldSetCydaraAlarm = this.cydaraNotifs.getBoolean("shouldSetCydaraAlarm");
            }
            if (!this.cydaraNotifs.isNull("notifString")) {
              JSONArray notifStringsJsonArray = this.cydaraNotifs.getJSONArray("notifString");
              // A list is cleared only when its key is present; an element that fails to convert
              // leaves the list partly filled, because the outer catch ends the method.
              this.notifStrings.clear();
              for (int i=0; i< notifStringsJsonArray.length(); ++i) {
                this.notifStrings.add(notifStringsJsonArray.getString(i));
              }
            }
            if (!this.cydaraNotifs.isNull("notifRewards")) {
              JSONArray notifRewardsJsonArray = this.cydaraNotifs.getJSONArray("notifRewards");
              this.notifRewards.clear();
              for (int i=0; i< notifRewardsJsonArray.length(); ++i) {
                    this.notifRewards.add(notifRewardsJsonArray.getDouble(i));
              }
            }
            if (!this.cydaraNotifs.isNull("notifRewardType")) {
              JSONArray notifRewardTypeJsonArray = this.cydaraNotifs.getJSONArray("notifRewardType");
              this.notifRewardTypes.clear();
              for (int i=0; i< notifRewardTypeJsonArray.length(); ++i) {
                    this.notifRewardTypes.add(notifRewardTypeJsonArray.getInt(i));
              }  
            }
          }
        } catch (Exception e) {
        }
  }

  public String getNotifStringForType(int type) {
    // Only the upper bound is checked, so callers must pass a non-negative type; a type past the
    // end gives "".
    if (type < this.notifStrings.size()) {
      return this.notifStrings.get(type);
    } else {
      return "";
    }
  }

  public double getNotifRewardForType(int type){
    // A type past the end gives a reward of 0.
    if (type < this.notifRewards.size()) {
      return this.notifRewards.get(type);
    } else {
      return 0;
    }
  }

  public int getNotifRewardType(int type) {
    // A type past the end gives reward type 0.
    if (type < this.notifRewardTypes.size()) {
      return this.notifRewardTypes.get(type);
    } else {
      return 0;
    }
  }


}
