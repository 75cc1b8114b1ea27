package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import in.mellavo.crossword.go.DartSide;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import notif.IgniteHandler;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void dailyAlarmPostsTheMorningNotificationAndItsTapIsTracked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DartSide dart = DartSide.start().ready();

        assertEquals("true", dart.call("gameSpecific", "a", "setupDailyAlarm"));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        Intent morning = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getStringExtra("info").equals("{\"type\":1}")) {
                morning = intent;
            }
        }

        // The game is in the background when the alarm goes off.
        dart.controller.pause().stop();
        new AlarmReceiver().onReceive(context, morning);

        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10022);
        String title = posted.extras.getString(Notification.EXTRA_TITLE);
        assertFalse(title.isEmpty());
        assertEquals(IgniteHandler.getNotifHeader(1, 1), title);

        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        int before = dart.messages("psUtil", "tracking").size();
        dart.controller.restart().resume().newIntent(tap);
        DartSide.settle();
        // Found by content: other tracking (the install referrer's, sent later) may come after it.
        boolean clicked = false;
        List<JSONObject> tracking = dart.messages("psUtil", "tracking");
        for (JSONObject sent : tracking.subList(before, tracking.size())) {
            clicked |= sent.getString("data").startsWith("local:click:");
        }
        assertTrue(clicked);
    }
}
