/*
 * Schedules local notifications through AlarmManager and keeps a record of them so they can all be
 * cancelled later. createLocalNotification builds a PendingIntent for
 * LocalNotificationPosterService, records its request code and message as JSON in the
 * "LocalNotifications" preferences, and sets a one-shot or repeating RTC alarm.
 * cancelAllLocalNotifications rebuilds matching PendingIntents from that record, cancels their
 * alarms and clears the record, so the stored request code must be the one the alarm was
 * registered with. When the app is launched from a notification, its metadata goes to a native
 * callback.
 */
package com.gallador.cocoskit.localnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.gallador.ogk.ActivityLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotification
{
    private static final String LOG_TAG = "NOTIFICATIONS_JAVA";

    public static void cancelAllLocalNotifications()
    {
        // We need to cancel all pending alarm pending intents.
        Activity curActivity   = ActivityLocator.getActivity();
        NotificationManager nManager  = (NotificationManager)curActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager        alarmMgr  = (AlarmManager)curActivity.getSystemService(Context.ALARM_SERVICE);

        nManager.cancelAll();

        SharedPreferences prefs = curActivity.getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE);
        String prefSerialized = prefs.getString("intentArray", "");
        // With nothing recorded there are no alarms to cancel; notifications already on screen
        // have still been cleared above.
        if (prefSerialized.isEmpty()) { return; }

        JSONObject obj = null;
        try
        {
            obj = new JSONObject(prefSerialized);
        }
        catch (JSONException e)
        {
            obj = new JSONObject();
            e.printStackTrace();
        }

        // JSONObject.accumulate in createLocalNotification stores the first item as a plain object
        // and switches to an array only from the second item on, so both shapes have to be read
        // here.
        JSONArray intentArray = obj.optJSONArray("intentArray");
        if (null == intentArray)
        {
            // A single stored entry is kept as an object rather than an array.
            JSONObject single = obj.optJSONObject("intentArray");
            if (single != null)
            {
                intentArray = new JSONArray();
                intentArray.put(single);
            }
        }

        if (null != intentArray)
        {
            for (int loop = 0; loop < intentArray.length(); ++loop)
            {
                int requestCode = intentArray.optJSONObject(loop).optInt("requestCode");
                String message = intentArray.optJSONObject(loop).optString("message");
                // Cancel the pending intent and that will also stop any future notification.
                Intent intent = new Intent(ActivityLocator.getAppContext(), LocalNotificationPosterService.class);
                intent.putExtra("Title", ActivityLocator.getActivityExt().getAppDisplayName());
                intent.putExtra("Message", message);
                intent.putExtra("ID", requestCode);
                // PendingIntent matching ignores extras; what must agree with the scheduled intent
                // is the service component and the recorded requestCode.
                PendingIntent pendingIntent = PendingIntent.getService(
                        ActivityLocator.getAppContext(),
                        requestCode,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                alarmMgr.cancel(pendingIntent);
            }
        }
        else
        {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        // clear wipes the whole "LocalNotifications" file, to which this class writes only the
        // intentArray key, so the record is emptied once the alarms are cancelled.
        editor.clear();
        editor.commit();
    }

    public static void createLocalNotification(int notificationID, int deliveryUnixTimestampSeconds, int repeatIntervalType, String alertBody, String soundFile, String userInfo)
    {
        Context curContext = ActivityLocator.getActivity().getApplicationContext();
        
        // The request code is the message hash XORed with the delivery time, so the same text at
        // the same time reuses one alarm, which FLAG_UPDATE_CURRENT updates, while another time
        // gives a separate alarm; for example, a hash of 12 with a time of 10 gives 6.
        int notificationAndIntentByBody = alertBody.hashCode() ^ deliveryUnixTimestampSeconds;
        // -1 asks for the derived value as the notification ID; any other ID is used as given,
        // while the alarm's request code stays derived either way.
        int notificationKey = notificationID == -1 ? notificationAndIntentByBody : notificationID;
        
        Intent notifyIntent = new Intent(curContext, LocalNotificationPosterService.class);
        notifyIntent.putExtra("Title", ActivityLocator.getActivityExt().getAppDisplayName());
        notifyIntent.putExtra("Message", alertBody);
        notifyIntent.putExtra("SoundFile", soundFile);
        notifyIntent.putExtra("ID", notificationKey);
        notifyIntent.putExtra("Metadata", userInfo);
        PendingIntent pendingIntent = PendingIntent.getService(curContext, notificationAndIntentByBody, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        SharedPreferences prefs = ActivityLocator.getActivity().getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String prefSerialized = prefs.getString("intentArray", "");
        JSONObject obj = null;
        if (prefSerialized.isEmpty())
        {
            obj = new JSONObject();
        }
        else
        {
            try
            {
                obj = new JSONObject(prefSerialized);
            }
            catch (JSONException e)
            {
                obj = new JSONObject();
                e.printStackTrace();
            }
        }

        JSONObject item = new JSONObject();
        try
        {
            item.put("requestCode", notificationAndIntentByBody);
            item.put("message", alertBody);
            obj.accumulate("intentArray", item);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The whole record is rewritten, with the new item appended to what was read.
        editor.clear();
        editor.putString("intentArray", obj.toString());
        editor.commit();

        long repeatIntervalMilliseconds = 0L;
        // Types 1, 2 and 3 repeat daily, every 7 days (7 × 86,400,000 ms) and every 30 days (30 ×
        // 86,400,000 ms); any other value leaves 0 and schedules a single alarm.
        switch (repeatIntervalType)
        {
            case 1:
                repeatIntervalMilliseconds = AlarmManager.INTERVAL_DAY;
                break;
            case 2:
                repeatIntervalMilliseconds = 604800000L;
                break;
            case 3:
                repeatIntervalMilliseconds = 2592000000L;
                break;
        }

        AlarmManager alarmMgr = (AlarmManager)curContext.getSystemService(Context.ALARM_SERVICE);
        // Widening to long before multiplying avoids int overflow: 2,000,000,000 s × 1000 exceeds
        // the int range but fits in a long.
        long deliveryUnixTimestampMilliseconds = (long)deliveryUnixTimestampSeconds * 1000L;
        // RTC alarms follow wall-clock time and do not wake a sleeping device; the inexact
        // repeating form lets the system batch deliveries, so repeats may arrive late.
        if (repeatIntervalMilliseconds > 0L)
        {
            alarmMgr.setInexactRepeating(AlarmManager.RTC, deliveryUnixTimestampMilliseconds, repeatIntervalMilliseconds, pendingIntent);
        }
        else
        {
            alarmMgr.set(AlarmManager.RTC, deliveryUnixTimestampMilliseconds, pendingIntent);
        }
    }
    
    public static boolean supportsLocalNotifications()
    {
        return true;
    }

    public static void onAppLaunchedWithNotificationIntent(Intent intent)
    {
        Log.d(LOG_TAG, "onAppLaunchedWithNotificationIntent");
        Bundle extras = intent.getExtras();
        // The intent must carry extras; a missing "NotificationMetadata" entry is forwarded as
        // null.
        String strMetadata = extras.getString("NotificationMetadata");
        didReceiveLocalNotification(strMetadata);
    }

    public static native void didReceiveLocalNotification(String userInfo);
}
