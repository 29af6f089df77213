/*
 * Checks local notifications end to end: scheduling as AlarmManager alarms, the record kept in
 * preferences, cancelling, and posting when an alarm fires, plus push tokens and push messages
 * handed to a PushNotificationDelegate. Scheduling stores the message and metadata as extras of
 * the alarm's PendingIntent; firing the alarm starts LocalNotificationPosterService, which posts a
 * notification whose content intent reopens TD2Activity. Push tests create delegates with numeric
 * ids and check which id the native callbacks carry.
 */
package com.gallador.cocoskit.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gallador.LaunchedGame;
import com.gallador.Native;
import com.gallador.castlecreepstd.R;
import com.gallador.castlecreepstd.TD2Activity;
import com.gallador.cocoskit.services.fcm.PushNotificationReceiverFCM;
import com.gallador.cocoskit.services.pushnotifications.PushNotificationDelegate;
import com.gallador.cocoskit.util.NotificationPoster;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class NotificationsTest extends LaunchedGame {
    /**
     * A trigger time in seconds; multiplied by 1000L it becomes 1.9e12 ms, which would overflow an
     * int, so the test multiplies by a long.
     */
    private static final int AT = 1_900_000_000;

    private List<ScheduledAlarm> alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /**
     * JSON text that records every scheduled notification, or "" when none is kept.
     */
    private String kept() {
        return activity.getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE).getString("intentArray", "");
    }

    /**
     * Fires the alarm, takes the service intent it started, runs the poster service on that
     * intent, and returns the first notification posted.
     */
    private Notification deliver(ScheduledAlarm alarm) {
        shadowOf(activity.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(LocalNotificationPosterService.class, started).create().handleIntent();
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    @Test
    public void aNotificationIsScheduledAsAnAlarmAndKept() {
        assertTrue(LocalNotification.supportsLocalNotifications());
        LocalNotification.createLocalNotification(7, AT, 0, "Your castle awaits", "horn.mp3", "{\"from\":\"wave\"}");
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(AT * 1000L, alarm.triggerAtTime);
        assertEquals(0, alarm.interval);
        // The PendingIntent request code is the message's hashCode XORed with the trigger time in
        // seconds.
        int requestCode = "Your castle awaits".hashCode() ^ AT;
        assertEquals(requestCode, shadowOf(alarm.operation).getRequestCode());
        Bundle extras = shadowOf(alarm.operation).getSavedIntent().getExtras();
        // The title is not a parameter; the app name is filled in.
        assertEquals("Castle Creeps TD", extras.getString("Title"));
        assertEquals("Your castle awaits", extras.getString("Message"));
        assertEquals("horn.mp3", extras.getString("SoundFile"));
        assertEquals(7, extras.getInt("ID"));
        assertEquals("{\"from\":\"wave\"}", extras.getString("Metadata"));
        // With a single notification kept, "intentArray" holds one object rather than an array.
        assertEquals("{\"intentArray\":{\"requestCode\":" + requestCode + ",\"message\":\"Your castle awaits\"}}", kept());

        // An id of -1 is replaced by the same hash-XOR-time value used as the request code, and
        // repeat mode 2 sets a weekly interval of 604,800,000 ms (7 × 24 × 3600 × 1000).
        LocalNotification.createLocalNotification(-1, AT + 60, 2, "Weekly chest", "", "");
        ScheduledAlarm weekly = alarms().get(1);
        assertEquals(604800000L, weekly.interval);
        assertEquals("Weekly chest".hashCode() ^ (AT + 60), shadowOf(weekly.operation).getSavedIntent().getIntExtra("ID", 0));
        // Once a second notification is kept, "intentArray" turns into an array.
        assertTrue(kept().startsWith("{\"intentArray\":[{"));
    }

    @Test
    public void cancellingRemovesOneOrSeveralAlarmsAndTheShownNotifications() {
        LocalNotification.createLocalNotification(1, AT, 1, "Daily gold", "", "");
        // Delivering first checks that cancelling also removes a notification already shown, not
        // only its pending alarm.
        deliver(alarms().get(0));
        LocalNotification.cancelAllLocalNotifications();
        assertTrue(alarms().isEmpty());
        assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertEquals("", kept());

        // Repeating and one-shot alarms are both removed by one cancel, and the kept record is
        // emptied.
        LocalNotification.createLocalNotification(2, AT, 3, "Monthly", "", "");
        LocalNotification.createLocalNotification(3, AT, 0, "Once", "", "");
        LocalNotification.cancelAllLocalNotifications();
        assertTrue(alarms().isEmpty());
        assertEquals("", kept());
    }

    @Test
    public void theAlarmPostsANotificationThatOpensTheGameWithItsMetadata() {
        // The sound file does not exist, so the poster logs that it falls back to the default
        // system sound.
        LocalNotification.createLocalNotification(9, AT, 0, "Creeps are coming", "missing.ogg", "{\"from\":\"alarm\"}");
        Notification posted = deliver(alarms().get(0));
        assertEquals("Castle Creeps TD", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Creeps are coming", posted.extras.getString(Notification.EXTRA_TEXT));
        // The same message also fills the big-text style.
        assertEquals("Creeps are coming", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.icon, posted.getSmallIcon().getResId());
        assertTrue(ShadowLog.getLogsForTag("NotificationPoster").stream().anyMatch(log -> log.msg.equals("Using default system sound")));
        // The notification's channel must be registered with the NotificationManager.
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel(posted.getChannelId()));

        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(TD2Activity.class.getName(), open.getComponent().getClassName());
        Native.calls.clear();
        // The metadata reaches native code once when the activity is started with the intent and
        // once more through onNewIntent, hence two calls.
        Robolectric.buildActivity(TD2Activity.class, open).setup();
        activity.onNewIntent(open);
        assertEquals(2, Native.calls("didReceiveLocalNotification {\"from\":\"alarm\"}").size());

        // Clearing by the notification id given at scheduling removes the shown notification.
        NotificationPoster.clearNotification(9);
        assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void thePushTokenReachesADelegateThatRegistered() throws Exception {
        String token = FirebaseMessaging.getInstance(FirebaseApp.getInstance()).blockingGetToken();
        PushNotificationDelegate delegate = new PushNotificationDelegate(42L);
        delegate.registerForPlatformNotifications();
        // Registering forwards the current Firebase token to native code tagged with the
        // delegate's id.
        assertEquals("didReceivePlatformToken 42 " + token, awaitCall("didReceivePlatformToken 42"));

        PushNotificationReceiverFCM service = Robolectric.buildService(PushNotificationReceiverFCM.class).create().get();
        // The newest delegate is the one getInstance returns, so later tokens go to id 43.
        new PushNotificationDelegate(43L);
        // A refreshed token is not sent until the delegate registers; registering then delivers
        // the refreshed value.
        service.onNewToken("refreshed");
        assertTrue(Native.calls("didReceivePlatformToken 43").isEmpty());
        PushNotificationDelegate.getInstance().registerForPlatformNotifications();
        assertEquals(List.of("didReceivePlatformToken 43 refreshed"), Native.calls("didReceivePlatformToken 43"));
    }

    @Test
    public void aPushMessageWithANotificationReachesTheDelegate() {
        new PushNotificationDelegate(44L);
        PushNotificationReceiverFCM service = Robolectric.buildService(PushNotificationReceiverFCM.class).create().get();
        // A message with no notification fields produces no native callback.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertTrue(Native.calls("didReceiveNotification").isEmpty());

        Bundle message = new Bundle();
        message.putString("gcm.notification.title", "Raid!");
        message.putString("gcm.notification.body", "Your castle is under attack");
        message.putString("gcm.notification.sound", "horn.mp3");
        service.onMessageReceived(new RemoteMessage(message));
        // Title, body and sound are forwarded with the delegate id 44; the double space shows an
        // empty field between body and sound.
        assertEquals(List.of("didReceiveNotification 44 Raid! Your castle is under attack  horn.mp3 1"), Native.calls("didReceiveNotification"));
    }
}
