package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PSDTAutoUpdateReceiverTest {

    @Test
    public void onlyASuccessfulUpdatePostsTheUpdateNotification() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        context.sendBroadcast(new Intent("com.welsavel.ignite.ACTION_APP_UPDATE_JOB_SCHEDULED").setPackage(context.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(11022));

        context.sendBroadcast(new Intent("com.welsavel.ignite.ACTION_APP_UPDATE_SUCCESS").setPackage(context.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Notification posted = shadowOf(notifications).getNotification(11022);
        assertNotNull(posted);
        assertEquals(context.getString(in.mellavo.crossword.go.R.string.update_notif_title), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Crossword", posted.getChannelId());
    }
}
