/*
 * Holds notification-related player state read from a JSON file on disk, and exposes it through
 * getters and small parsers. A static context must be set through setContext before get() is
 * called. get() creates one shared instance lazily and reloads the file on every call, so the
 * fields follow the latest file contents. load() copies only the keys that are present, so absent
 * keys keep their earlier or default values. A missing file sets the static firstLaunch flag,
 * which init() reads to send a first-launch tracking event. Several string fields pack values
 * separated by "@" or "@%@", and index helpers split them, returning a fallback when the index is
 * out of range.
 */
package app.notif;

import android.content.Context;
import android.util.Log;

import in.mellavo.crossword.go.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONObject;

import app.bridge.AppInfo;
import app.bridge.ServerController;
import app.bridge.TrackingManager;

public class GameData {

    /**
     * Shared instance, created on the first get() call and reused afterwards.
     */
    public static GameData instance;
    public static Context context;
    public int lastLogin = 0;
    public int consecutiveLogins = 0;
    /**
     * Set to true only by load() when the data file does not exist; nothing shown resets it.
     */
    public static boolean firstLaunch = false;
    public String psId = "";
    public String syncId = "";
    public String trackingRefId = "";
    public long nextNotif = 0;
    public String gameEnv = "";
    public long lastLoginTimestamp = 0;
    /**
     * Stays null until a file containing "vce" has been loaded, so callers of isValidCmpExperiment
     * must handle null before unboxing.
     */
    public Boolean validCmpExperiment = null;
    /**
     * "@%@"-separated: index 0 is the clue number, 1 the clue text, 2 the answer.
     */
    public String clueInfo = "";
    public int masteryPuzzleRequired = 1;
    /**
     * "@%@"-separated: index 0 is eligibility, 1 the current streak, 2 the current level.
     */
    public String dcNotifInfo = "";
    /**
     * "@%@"-separated: index 0 is eligibility, 1 whether it was already claimed today.
     */
    public String dbcNotifInfo = "";
    public boolean milestoneNotifEligible = false;
    /**
     * Stays -1 until the matching key is loaded.
     */
    public int leaderboardRank3SlipTimestamp = -1;
    public int leaderboardRank4SlipTimestamp = -1;
    public int leaderboardTop4To19SlipTimestamp = -1;
    public int leaderboardEventEndTimestamp = -1;
    public int leaderboardEventId = 0;
    public String currentLanguage = "en";
    //Notif info is formatted as follows  isElgb@isActive@timeLeftInDays
    public String packNotifInfo = "";
    /**
     * "@"-separated flags where "1" means true: index 0 is eligibility, 1 unclaimed rewards, 2 a
     * goal near completion.
     */
    public String dailyGoalsInfo = "";
    public String raceEventNotifInfo = "";
    public String email = "";

    /**
     * Throws if no context has been set. Otherwise it re-reads the file on each call, so a second
     * call picks up any file changes made since the first.
     */
    public static GameData get() throws Exception {
        if (context == null) {
            throw new Exception("game: context must be initialized before asking for game object.");
        }
        if (instance == null) {
            instance = new GameData();
        }
        instance.load();
        return instance;

    }

    /**
     * Null or empty info yields "0", so the daily-goals checks read as false. For example, "1@0"
     * with index 2 also yields "0".
     */
    public final String getDailyGoalsDataForIndex(int index) {
        if(dailyGoalsInfo == null || dailyGoalsInfo.isEmpty()) return "0";
        String[] splitInfo = dailyGoalsInfo.split("@");
        if(index < splitInfo.length) return splitInfo[index];
        return "0";
    }

    /**
     * Sends the event only if an earlier load() has already found the file missing, so this must
     * run after get().
     */
    public static void init(MainActivity context) {
        if (GameData.firstLaunch) {
            ServerController.setContext(context);
            String mtime = AppInfo.getCurrentTimestamp() + "";
            String osversion = AppInfo.getOsVersion();
            TrackingManager.trackCounterImmediate("first_launch", "start", "", "", mtime, osversion, "", "", "");
        }
    }

    public static boolean isContextSet() {
        return context != null;
    }

    /**
     * Sets the context that must be set before {@link #get()} is called.
     * @param context Context to store.
     */
    public static void setContext(Context context) {
        GameData.context = context;
    }


    /**
     * Plural suffix for notification text: 3 required puzzles gives "s", 1 gives "".
     */
    public String addSIfRequired(){
        if(masteryPuzzleRequired>1) return "s";
        return "";
    }

    public String addSIfRequiredForDC(){
        // The streak is parsed from dcNotifInfo, so a missing or non-numeric streak field throws
        // NumberFormatException here.
        if(getCurrentDCStreak()>1) return "s";
        return "";
    }
    public String getClueInfoDataForIndex(int index){
        Log.d("Crossword GO!", "Notif issue "+index+" "+clueInfo);
        // split drops trailing empty strings, so "12@%@Clue@%@" has length 2 and index 2 returns
        // "".
        String[] splitInfo = clueInfo.split("@%@");
        if(index < splitInfo.length) return splitInfo[index];
        return "";
    }

    public String getClueNumber(){ return getClueInfoDataForIndex(0);}

    public String getCurrentClue() {
        return getClueInfoDataForIndex(1);
    }

    public String getCurrentClueAnswer() {
        return getClueInfoDataForIndex(2);
    }




    public String getDcNotifInfoDataForIndex(int index){
        String[] splitInfo = dcNotifInfo.split("@%@");
        if(index < splitInfo.length) return splitInfo[index];
        return "";
    }

    public String getDbcNotifInfoDataForIndex(int index){
        String[] splitInfo = dbcNotifInfo.split("@%@");
        if(index < splitInfo.length) return splitInfo[index];
        return "";
    }

    public String getPackNotifInfoDataForIndex(int index){
        String[] splitInfo = packNotifInfo.split("@");
        if(index < splitInfo.length) return splitInfo[index];
        return "";
    }

    /**
     * An empty dcNotifInfo splits to a single empty string, so index 2 becomes "" and parseInt
     * throws NumberFormatException.
     */
    public int getCurrentDCLevel(){ return Integer.parseInt(getDcNotifInfoDataForIndex(2));}

    public int getCurrentDCStreak(){ return Integer.parseInt(getDcNotifInfoDataForIndex(1));}

    /**
     * parseBoolean is true only for "true" in any case, so a missing field reads as false.
     */
    public boolean checkIfDBCAlreadyClaimedToday(){ return Boolean.parseBoolean(getDbcNotifInfoDataForIndex(1)); }

    public boolean getIsElgbForPack(){ return Boolean.parseBoolean(getPackNotifInfoDataForIndex(0));}

    public int getTimeLeftToNextPackInDays(){ return Integer.parseInt(getPackNotifInfoDataForIndex(2));}

    public int getConsecutiveLogins() {
        return consecutiveLogins;
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public String getEmail() {
        return email;
    }
    public String getGameEnv() {
        return gameEnv;
    }

    public boolean getIsElgbForDBC(){ return Boolean.parseBoolean(getDbcNotifInfoDataForIndex(0));}

    public boolean getIsMilestoneNotifEligible() {
        return milestoneNotifEligible;
    }

    public int getLastLogin() {
        return lastLogin;
    }

    public int getLeaderboardRank3SlipTimestamp() {
        return leaderboardRank3SlipTimestamp;
    }

    public int getLeaderboardRank4SlipTimestamp() {
        return leaderboardRank4SlipTimestamp;
    }

    public int getLeaderboardTop4To19SlipTimestamp() {
        return leaderboardTop4To19SlipTimestamp;
    }
    public int getLeaderboardEventEndTimestamp() {
        return leaderboardEventEndTimestamp;
    }

    public int getLeaderboardEventId() {
        return leaderboardEventId;
    }

    /**
     * Returned as a string so it can be placed directly into notification text.
     */
    public String getMasteryPuzzleRequired() { return ""+masteryPuzzleRequired; }

    public String getPsId() {
        return psId;
    }

    public String getRaceEventNotifInfo() {
        // handle null: return an empty string instead
        if (raceEventNotifInfo == null) {
            return "";
        }
        return raceEventNotifInfo;
    }

    /**
     * Returns the raw value for the given key. No keys are handled yet, so this always returns null.
     *
     * @param key key to look up
     * @return the value as a string, or null
     */
    public String getRawRuntime(String key) {
        switch (key) {
            default:
                break;
        }
        return null;
    }

    public String getSyncId() {
        return syncId;
    }

    public String getTrackingRefId() {
        return trackingRefId;
    }

    /**
     * Load preference info from the cg_native_data.json file
     *
     */
    public void load() {
        // The file location comes from NotificationScheduler, which is shared with the
        // notification code that reads the same data.
        String syncPath = NotificationScheduler.getFlutterFilePath("cg_native_data.json");
        File file = new File(syncPath);
        try {

            FileInputStream fis = new FileInputStream(file);
            String nativeJson = NotificationScheduler.convertStreamToString(fis);
            // An empty file leaves every field as it was and is not treated as a first launch.
            if (nativeJson.isEmpty()) {
                Log.d("Crossword GO!", "game: native json is empty ");
            } else {
                // A value of the wrong type makes a get call throw JSONException, caught below.
                // Fields assigned before it keep their new values, and later fields are left
                // untouched.
                JSONObject jo = new JSONObject(nativeJson);
                if (jo.has("ll")) {
                    lastLogin = jo.getInt("ll");
                }
                if (jo.has("cl")) {
                    consecutiveLogins = jo.getInt("cl");
                }
                if (jo.has("pi")) {
                    psId = jo.getString("pi");
                }
                if (jo.has("sid")) {
                    syncId = jo.getString("sid");
                }
                if (jo.has("tr")) {
                    trackingRefId = jo.getString("tr");
                }
                if (jo.has("nextNotif")) {
                    // Read as an int and widened into the long field.
                    nextNotif = jo.getInt("nextNotif");
                }
                if (jo.has("gameEnv")) {
                    gameEnv = jo.getString("gameEnv");
                }
                if (jo.has("llt")) {
                    lastLoginTimestamp = jo.getLong("llt");
                }
                if (jo.has("vce")) {
                    validCmpExperiment = jo.getBoolean("vce");
                }
                if (jo.has("cci")) {
                    clueInfo = jo.getString("cci");
                }
                if (jo.has("mpr")) {
                    masteryPuzzleRequired = jo.getInt("mpr");
                }
                if (jo.has("dcni")) {
                    dcNotifInfo = jo.getString("dcni");
                }
                if (jo.has("dbcni")) {
                    dbcNotifInfo = jo.getString("dbcni");
                }
                if (jo.has("mil_notif_elig")) {
                    milestoneNotifEligible = jo.getBoolean("mil_notif_elig");
                }
                if (jo.has("lbr3t")) {
                    leaderboardRank3SlipTimestamp = jo.getInt("lbr3t");
                }
                if (jo.has("lbr4t")) {
                    leaderboardRank4SlipTimestamp = jo.getInt("lbr4t");
                }
                if (jo.has("lbr4t19t")) {
                    leaderboardTop4To19SlipTimestamp = jo.getInt("lbr4t19t");
                }
                if (jo.has("lbeet")) {
                    leaderboardEventEndTimestamp = jo.getInt("lbeet");
                }
                if (jo.has("lbeid")) {
                    leaderboardEventId = jo.getInt("lbeid");
                }
                if (jo.has("userEmail")) {
                    email = jo.getString("userEmail");
                }
                if (jo.has("llc")) {
                    currentLanguage = jo.getString("llc");
                }
                if (jo.has("packNotifInfo")) {
                    packNotifInfo = jo.getString("packNotifInfo");
                }
                if (jo.has("dgni")) {
                    dailyGoalsInfo = jo.getString("dgni");
                }
                if (jo.has("raceEventNotifInfo")) {
                    raceEventNotifInfo = jo.getString("raceEventNotifInfo");
                }
            }
        } catch (FileNotFoundException e) {
            // Only a missing file marks a first launch; parse errors fall through to the generic
            // catch instead.
            firstLaunch = true;
            Log.i("Crossword GO!", "game: load exception file not found " + e.getMessage());
        } catch (Exception e) {
            Log.i("Crossword GO!", "game: load exception " + e.getMessage());
        }

    }

    public boolean isElgbForDC(){ return Boolean.parseBoolean(getDcNotifInfoDataForIndex(0));}

    /**
     * Compares with "1" through equals, so the "0" fallback or any other text reads as false.
     */
    public boolean hasUnclaimedDailyGoalsRewards(){ return "1".equals(getDailyGoalsDataForIndex(1));}

    public boolean hasDailyGoalsGoalNearCompletion(){ return "1".equals(getDailyGoalsDataForIndex(2));}

    public boolean isEligibleForDailyGoalsFeature(){ return "1".equals(getDailyGoalsDataForIndex(0));}

    public boolean isPackActive(){ return Boolean.parseBoolean(getPackNotifInfoDataForIndex(1));}

    public boolean shouldShowPackNotif(){
        // Example: eligible, active, 3 days left and last login 2 days ago gives true; 4 days ago
        // gives false. Because && short-circuits, the days-left field is parsed only when the pack
        // is eligible and active.
        long daysSinceLastLogin = NotificationScheduler.dayDiffFromTimestamp(lastLoginTimestamp);
        return getIsElgbForPack() && isPackActive() && getTimeLeftToNextPackInDays() >= daysSinceLastLogin;
    }

    /**
     * May return null when "vce" has not been loaded.
     */
    public Boolean isValidCmpExperiment() {
        return validCmpExperiment;
    }

}
