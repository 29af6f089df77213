/*
 * Posts and cancels local notifications through the system NotificationManager. postNotification
 * reads the small icon's drawable name from app meta-data, falling back to "icon", and makes sure
 * the channel exists. It builds a tap intent that relaunches the app with optional metadata, plays
 * any custom sound itself from the app's assets, then posts. Cancelling uses the application
 * context from ActivityLocator, while posting uses the context passed in.
 */
package com.gallador.cocoskit.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.gallador.ogk.ActivityLocator;

import java.io.IOException;

public class NotificationPoster {
    /**
     * Fallback drawable name, used when the meta-data has no icon entry or can't be read.
     */
    private static String iconName = "icon";
    /**
     * One channel id is used both to create the channel and to build every notification.
     */
    private static final String CHANNEL_ID = "notifications";

    public static Context getAppContext()
    {
        return ActivityLocator.getAppContext();
    }

    public static NotificationManager getNotificationManager()
    {
        return (NotificationManager)getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void clearNotification(int notificationId)
    {
        getNotificationManager().cancel(notificationId);
    }

    public static void clearAllNotifications()
    {
        getNotificationManager().cancelAll();
    }

    public static String getNotificationIconName(Context context)
    {
        try{

            // metaData is null when the application declares none; the getString call then throws,
            // and the catch logs and falls back.
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;

            String appDefinedIcon = bundle.getString("com.outplay.cocoskit.notificationposter.icon");
            if (appDefinedIcon != null)
                return appDefinedIcon;
        } catch (Exception e) {
            Log.e("NotificationPoster", "You should define a notification icon name using meta-data key=com.outplay.cocoskit.notificationposter.icon");
        }

        return iconName;
    }

    public static PendingIntent createIntentForLaunchingApp(Context context, int notificationId, String notificationMetadata)
    {
        // The launcher intent for this package, so tapping the notification opens the app's main
        // activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // Null or empty metadata adds no extra, so the launched activity finds no
        // NotificationMetadata key.
        if (notificationMetadata != null && !notificationMetadata.isEmpty())
            intent.putExtra("NotificationMetadata", notificationMetadata);


        // Using notificationId as the request code keeps each notification's PendingIntent
        // distinct, so one notification's extras don't stand in for another's.
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public static void postNotification(Context context, int notificationId, String title, String message, String soundName, String notificationMetadata, int badgeCount)
    {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        String iconName = getNotificationIconName(context);
        // getIdentifier returns 0 when no drawable of that name exists in the package.
        int resId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

        // From Android 8 a notification needs a channel; it is silent, as the sound is played here
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_LOW));

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(resId)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(createIntentForLaunchingApp(context, notificationId, notificationMetadata))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setNumber(badgeCount);

        // A custom sound is played manually from the assets; if it can't be opened, the default sound is used instead
        // (before Android 8: from then on the channel's sound is used, and the channel is silent).
        if (soundName.length() > 0)
        {
            // soundName must be non-null because the check above calls length on it; an empty name
            // means no custom sound.
            MediaPlayer mp = new MediaPlayer();
            AssetFileDescriptor afd = null;
            try {
                afd = context.getAssets().openFd(soundName);
                long off = afd.getStartOffset();
                long len = afd.getLength();
                // The asset is stored inside the APK, so the player reads it as a byte range of
                // the package's file descriptor rather than by path.
                mp.setDataSource(afd.getFileDescriptor(), off, len);
                afd.close();
                mp.prepare();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    // Each player releases itself once playback ends.
                    public void onCompletion(MediaPlayer player) { player.release(); }
                });
                mp.start();
            } catch (IOException e) {
                // No completion callback will run after a failure, so the player is released here.
                mp.release();
                e.printStackTrace();
                Log.d("NotificationPoster", "Could not find sound file at path " + soundName);
                Log.d("NotificationPoster", "Using default system sound");
                notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }

        // Posting again with the same notificationId replaces the earlier notification with that
        // id.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

}
