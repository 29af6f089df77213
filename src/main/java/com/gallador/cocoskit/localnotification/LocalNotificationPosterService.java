/*
 * Runs when a scheduled alarm fires: IntentService handles each delivered intent on a worker
 * thread, reading the ID, title, message, sound and metadata extras set by createLocalNotification
 * and passing them to NotificationPoster to show the notification.
 */
package com.gallador.cocoskit.localnotification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.gallador.cocoskit.util.NotificationPoster;

public class LocalNotificationPosterService extends IntentService
{

    // ---------- CONSTRUCTOR ----------
    public LocalNotificationPosterService()
    {
        super("LocalNotificationPosterService");
    }

    // ---------- OVERRIDES -------------
    @Override
    public void onHandleIntent(Intent intent)
    {
        long unixDeliveryTimeSeconds = System.currentTimeMillis() / 1000L;
        Log.d("LocalNotificationPosterService", "onHandleIntent @"+Long.toString(unixDeliveryTimeSeconds));
        Bundle bundle             = intent.getExtras();
        int    notificationID     = bundle.getInt("ID");
        String notificationTitle  = bundle.getString("Title");
        String notificationAlert  = bundle.getString("Message");
        String soundFileName      = bundle.getString("SoundFile");
        String strNotificationMetadata      = bundle.getString("Metadata");
        // A missing sound extra becomes an empty string, so the poster receives a non-null name.
        if (soundFileName == null)
        {
            soundFileName = "";
        }

        NotificationPoster.postNotification(
                getApplicationContext(),
                notificationID,
                notificationTitle,
                notificationAlert,
                soundFileName,
                strNotificationMetadata,
                0);
    }
}
