/*
 * Keeps one in-memory copy of the friend lists (playing, invitable and ps friends) with their
 * refresh timestamps, backed by a JSON object in local storage through GameBridge. The static
 * instance is created lazily by get, which loads the stored copy. Each updater loads, replaces one
 * list and saves, so the fields it doesn't touch are written back unchanged. attemptUpdate calls
 * FacebookBridge.getPlayingFriends when more than 86400 has passed since lastUpdate;
 * updatePlayingFriends stores that list and calls FacebookBridge.getInvitableFriends, and
 * updateInvitableFriends stores the result and stamps lastUpdate. ps friends keep a separate
 * timestamp and are filled in by respHandler.
 */
package app.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.notif.GameBridge;

public class Friends {
    /**
     * Shared singleton; save and the failure path of load both go through it, so it must be set
     * before either runs.
     */
    public static Friends instance = null;
    public static Context context = null;
    public JSONArray invitableFriends = new JSONArray();
    public JSONArray playingFriends = new JSONArray();
    public JSONArray psFriends = new JSONArray();
    /**
     * Timestamps from AppInfo.getCurrentTimestamp; zero, the start and reset value, always passes
     * the age checks in attemptUpdate and attemptPsFriendsUpdate.
     */
    public long lastUpdate = 0;
    public long lastPsUpdate = 0;
    /**
     * lastReqTo, lastInviteTo and sentAtMap are only loaded, saved and reset in this class.
     */
    public int lastReqTo = 0;
    public int lastInviteTo = 0;
    public JSONObject sentAtMap = new JSONObject();
    public static void attemptPsFriendsUpdate() {
        if(null == instance) {
            try {
                instance = Friends.get();
            } catch(Exception e) {
                AnalyticsTracker.logException(e);
                return;
            }
        }
        Log.i("Crossword GO!", "DEBUG:: Friends.java attemptPsFriendsUpdate Attempting PS friends update");
        // Only respHandler moves lastPsUpdate forward, so while the gate is open every call tries
        // another sync until a sync reply succeeds.
        if(((AppInfo.getCurrentTimestamp() - instance.lastPsUpdate) > (86400))) {
            Friends.syncPsFriends();
        } else {
            Log.i("Crossword GO!", "DEBUG:: Unable to fetch friends right now ");
        }
    }
    public static void attemptUpdate() {
        if(instance==null) {
            try {
                instance = Friends.get();
            } catch(Exception e) {
                AnalyticsTracker.logException(e);
                return;
            }
        }
        Log.i("Crossword GO!", "DEBUG:: Friends.java attemptUpdate Attempting friend list update");
        // Besides load and reset, only updateInvitableFriends advances lastUpdate, so a chain that
        // stops before the invitable step is retried on the next call.
        if((AppInfo.getCurrentTimestamp() - instance.lastUpdate) > (86400)) {
            FacebookBridge.getPlayingFriends();
        } else {
            Log.i("Crossword GO!", "DEBUG:: Unable to fetch friends right now " + Friends.instance.lastUpdate);
        }
        // Runs whether or not the main refresh was due, since ps friends have their own timestamp.
        Friends.attemptPsFriendsUpdate();
    }
    /**
     * Needs a loaded instance with at least k invitable entries, else getJSONObject throws
     * JSONException to the caller; each entry must hold picture.data.url and name.
     */
    public static void downloadTopKInvitableFriends(int k) throws JSONException {
        Log.d("Crossword GO!", "starting download top k friends");
        String queryFriends = "";
        for(int i=0;i<k;i++) {
            JSONObject thisFriend = Friends.instance.invitableFriends.getJSONObject(i);

            String imgUrl = thisFriend.getJSONObject("picture").getJSONObject("data").getString("url");
            String fileName = thisFriend.getString("name");
            // queryFriends grows across the loop and each downloadFile call gets the whole string
            // so far: with k = 2 the second call receives "u0,n0.jpg;u1,n1.jpg;". The name plus
            // .jpg form matches the file getRandomInvitable decodes.
            queryFriends+=imgUrl+","+fileName+".jpg;";
            GameBridge.downloadFile(thisFriend.getString("name"), queryFriends, "", "", "");
        }
        Log.d("Crossword GO!", "downloading invitable friends "+queryFriends);
    }
    public static Friends get() throws Exception {

        if(Friends.instance==null) {
            // Assigned before load because load's failure path saves through Friends.instance.
            Friends.instance = new Friends();
            Friends.instance.load();
        }
        return Friends.instance;
    }
    /**
     * Fills bmp and invitableFriendNames for numFriends slots (both arrays must be at least that
     * long) and returns the last index used. Negative results are errors: -2 no instance, -3 empty
     * list, -1 an exception, -4 a picture not yet on disk.
     */
    public static int getRandomInvitable(Bitmap[] bmp,String[] invitableFriendNames, int numFriends) {
        //starts with random int from 0-10
        int startFrom = Friends.getRandomInvitableIndex();
        if (startFrom == -1 || startFrom==-2 || startFrom==-3) {
            return startFrom;
        }
        int numArraySize = Friends.instance.invitableFriends.length();

        try {
            for (int i = 0; i < numFriends; i++) {
                // startFrom carries over between iterations and stays below 10, so only the first
                // ten entries can be picked. With a start of 7 and 20 friends, three slots take 7,
                // 8 and 0 (7+0, 7+1, then 8+2 = 10 wraps to 0).
                startFrom += i;
                startFrom = startFrom % 10;
                // An index past a short list falls back to 0; with 5 friends and a start of 5 the
                // first slot uses entry 0.
                if (startFrom >= (numArraySize))
                    startFrom = 0;
                invitableFriendNames[i] = Friends.instance.invitableFriends.getJSONObject(startFrom).getString("name");
                bmp[i] = BitmapFactory.decodeFile(AppInfo.getFilesDirPath() + "/" + invitableFriendNames[i] + ".jpg");
                // Stops at the first missing picture; earlier slots are already filled and later
                // ones are left as they were.
                if (bmp[i] == null) {
                    // picture not downloaded yet
                    return -4;
                }
            }
        }catch (Exception e) {
            AnalyticsTracker.logException(e);
            return -1;
        }
        return startFrom;
    }
    public static int getRandomInvitableIndex() {
        if(instance==null) {
            return -2;
        }
        int friendCount = Friends.instance.invitableFriends.length();
        // The -2 and -3 codes can't clash with a valid index, which is never negative.
        if(friendCount==0) {
            return -3;
        } else {
            int randomIndex=0;
            randomIndex=AppInfo.getRandomIntInRange( 0, 10);
            // A randomIndex equal to friendCount is let through. getRandomInvitable maps any index
            // at or past the length to 0.
            randomIndex= (randomIndex<=friendCount)?randomIndex:0;

            return randomIndex;
        }
    }
    /**
     * Clears memory only and needs a non-null instance; the stored copy stays until the next save,
     * so a load before then brings the old lists back.
     */
    public static void reset() {
        Log.d("Crossword GO!", "DEBUG:: reset friends called");
        Friends.instance.invitableFriends = new JSONArray();
        Friends.instance.playingFriends = new JSONArray();
        Friends.instance.psFriends = new JSONArray();
        Friends.instance.lastUpdate = 0;
        Friends.instance.lastPsUpdate = 0;
        Friends.instance.lastReqTo = 0;
        Friends.instance.lastInviteTo = 0;
        Friends.instance.sentAtMap = new JSONObject();

    }
    public static void respHandler(String reqName, JSONObject jsonObj, boolean success) {
        // Only the sync reply is handled; any other reqName or a failed reply leaves state
        // untouched.
        if (reqName.equals("sync")) {
            if (!success) {
                return;
            }
            try {
                // psfriends arrives as a JSON string that is parsed again, and its Friends array
                // becomes the list. All parsing happens before any field is set, so a malformed
                // reply changes nothing.
                String psFriendsStr = jsonObj.getString("psfriends");
                JSONObject psFriendsObj = new JSONObject(psFriendsStr);
                Friends.instance.psFriends = psFriendsObj.getJSONArray("Friends");
                Friends.instance.lastPsUpdate = AppInfo.getCurrentTimestamp();
                Friends.instance.save();
            } catch (Exception e) {
                AnalyticsTracker.logException(e);
            }
        }
    }
    public static void setContext(Context ctx) {
        Friends.context = ctx;
    }
    public static void syncPsFriends() {
        Log.i("Crossword GO!", "Attempting to sync ps friends");
        try {
            // A profile load failure is only logged; the base map is read anyway.
            UserProfile.get();
        } catch(Exception e) {
            AnalyticsTracker.logException(e);
        }
        HashMap<String, String> m = UserProfile.getBaseMap();
        // The token, refId and fbid must all be non-empty before going further.
        if ((m.get("fbAccessToken").equals("") || m.get("refId").equals("") || m.get("fbid").equals(""))) {
            Log.i("Crossword GO!", "Not yet ready to fetch ps friends");
            return;
        }
    }
    public static void updateInvitableFriends(JSONObject jsonObj) {
        try {
            if (Friends.instance == null) {
                Friends.instance = Friends.get();
            }
            if (Friends.instance == null) {
                return;
            }
            // Reloads first so that save writes back the other stored fields along with the new
            // list.
            Friends.instance.load();
            // The reply's data array replaces the list outright; a reply without it throws and
            // nothing is saved.
            Friends.instance.invitableFriends = jsonObj.getJSONArray("data");
            Log.i("Crossword GO!", "Invitable friends:" + Friends.instance.invitableFriends.length() );
            Friends.instance.lastUpdate = AppInfo.getCurrentTimestamp();
            Friends.instance.save();
            Log.i("Crossword GO!", "DEBUG:: Friends fetched:" + Friends.instance.invitableFriends.length() + ";" + Friends.instance.playingFriends.length());
        } catch (Exception e) {
            AnalyticsTracker.logException(e);

        }
    }

    public static void updatePlayingFriends(JSONObject jsonObj) {
        try {
            if (Friends.instance == null) {
                try {
                    Friends.instance = Friends.get();
                } catch(Exception e) {
                    AnalyticsTracker.logException(e);
                    return;
                }
            }
            Friends.instance.load();
            Friends.instance.playingFriends = jsonObj.getJSONArray("data");
            Friends.instance.save();
            // Reached only if the playing reply had a data array, so a bad reply ends the chain
            // before the invitable step.
            FacebookBridge.getInvitableFriends();
        } catch (Exception e) {
            AnalyticsTracker.logException(e);

        }
    }
    /**
     * Reads keys in a fixed order and stops at the first missing one. With no psFriends stored,
     * the two lists, lastUpdate, lastReqTo, lastInviteTo and sentAtMap come from storage while
     * psFriends and lastPsUpdate keep their in-memory values; the catch then saves, so storage
     * gains the full key set.
     */
    public final boolean load() {
        try {
            String binaryData = GameBridge.loadFromLocalStorage("");
            JSONObject jsonObj = new JSONObject(binaryData);

            playingFriends = jsonObj.getJSONArray("playingFriends");
            invitableFriends = jsonObj.getJSONArray("invitableFriends");
            lastUpdate = jsonObj.getLong("lastUpdate");

            lastReqTo = jsonObj.getInt("lastReqTo");
            lastInviteTo = jsonObj.getInt("lastInviteTo");
            sentAtMap = jsonObj.getJSONObject("sentAtMap");
            psFriends = jsonObj.getJSONArray("psFriends");
            lastPsUpdate = jsonObj.getLong("lastPsUpdate");
            return true;
        } catch (Exception e) {
            Friends.instance.save();
            Log.i("Crossword GO!", "Exception when reading friends data.");

            return false;
        }
    }
    /**
     * Builds a 200 by 200 Graph API picture URL for fbid, with the current access token added as a
     * query parameter.
     */
    public String getFbPicUrl(String fbid) {
        return "https://graph.facebook.com/" + fbid + "/picture?type=normal&width=200&height=200&access_token="+FacebookBridge.getAccessToken();
    }
    /**
     * Writes all eight fields of the static instance rather than this, which is the same object
     * when reached through get; logs and returns false if building or storing the JSON throws.
     */
    public boolean save() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("playingFriends", instance.playingFriends);
            jsonObj.put("invitableFriends", instance.invitableFriends);
            jsonObj.put("psFriends", instance.psFriends);
            jsonObj.put("lastUpdate", instance.lastUpdate);
            jsonObj.put("lastPsUpdate", instance.lastPsUpdate);
            jsonObj.put("lastReqTo", instance.lastReqTo);
            jsonObj.put("lastInviteTo", instance.lastInviteTo);
            jsonObj.put("sentAtMap", instance.sentAtMap);

            GameBridge.saveToLocalStorage("", jsonObj.toString());
            return true;
        } catch (Exception e) {
            AnalyticsTracker.logException(e);
            return false;
        }
    }
}
