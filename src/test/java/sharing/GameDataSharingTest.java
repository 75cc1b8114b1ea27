package sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.cydara.QuestNotifManager;
import in.mellavo.crossword.go.DartSide;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameDataSharingTest {

    @Test
    public void sharedDataIsStoredAndReadBackForInstalledGames() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DartSide dart = DartSide.start().ready();

        dart.call("shareDataBetweenGames", "allGamesData", "{\"level\":12}", "crossGameProgress", "3");
        assertEquals(true, dart.call("areAnyOfTheAppsAvailable", "listOfApps", "in.example.wordtrip," + context.getPackageName()));
        assertEquals(false, dart.call("areAnyOfTheAppsAvailable", "listOfApps", "in.example.wordtrip"));
        dart.call("gettingSharedData", "androidBundleIds", "in.example.wordtrip," + context.getPackageName(), "androidGameIds", "9,39");

        JSONObject shared = dart.messages("pspn", "sharedData").get(0).getJSONArray("data").getJSONObject(0);
        assertEquals(1, dart.messages("pspn", "sharedData").get(0).getJSONArray("data").length());
        assertEquals("39", shared.getString("gameId"));
        assertEquals("{\"level\":12}", shared.getString("allGamesData"));
        assertEquals("3", shared.getString("crossGameProgress"));
    }

    @Test
    public void questNotificationSettingsFromDartAreKept() throws Exception {
        DartSide dart = DartSide.start().ready();

        dart.call("updateQuestNotifs", "dailyQuestUnlockTime", 1700000000, "shouldShowDailyQuestNotif", true, "isDailyQuestCompleted", false);

        QuestNotifManager.setContext(RuntimeEnvironment.getApplication());
        QuestNotifManager quests = QuestNotifManager.get();
        assertTrue(quests.getShouldShowDailyQuestNotif());
        assertEquals(1700000000L, quests.getDailyQuestUnlockTime());
    }
}
