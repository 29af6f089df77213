/*
 * Passes a received broadcast on to other receivers named in the app's manifest metadata.
 * onReceive looks up keys ending in Receiver1, Receiver2 and so on. It loads each named class by
 * reflection, creates it with its no-argument constructor and gives it the same context and
 * intent.
 */
package com.gallador.ogk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {
    public String getMetadata(Context context, String key) {
        // Returns null when the key is missing or the lookup fails for any reason, including an
        // app with no metadata bundle. A null result ends the scan in onReceive.
        String metadata = null;
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(this.getPackageName(context),
                    PackageManager.GET_META_DATA).metaData;
            metadata = bundle.getString(key);
        } catch (final Exception ex) {
        }
        return metadata;
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    public void onReceive(Context context, Intent intent) {
        int count = 1;
        while (true) {
            String className = String.format("com.gallador.ogk.InstallReceiver.Receiver%d", count);
            String targetClassName = this.getMetadata(context, className);
            // The scan stops at the first missing number, so with Receiver1 and Receiver3 present
            // but not Receiver2, only the first is notified.
            if (targetClassName == null) {
                break;
            }
            try {
                Class<?> targetClass = Class.forName(targetClassName);
                BroadcastReceiver receiver = (BroadcastReceiver) targetClass.newInstance();
                receiver.onReceive(context, intent);
                Log.d("InstallReceiver", "Class " + targetClassName + " notified of install intent");
            } catch (ClassNotFoundException e) {
                Log.e("InstallReceiver", "Class " + targetClassName + " could not be loaded.");
            } catch (InstantiationException e) {
                Log.e("InstallReceiver", "Class " + targetClassName + " could not be constructed");
            } catch (IllegalAccessException e) {
                Log.e("InstallReceiver", "Class " + targetClassName + " has private constructor");
            } catch (Exception e) {
                Log.e("InstallReceiver", "Unknown exception encountered when trying to notify " + targetClassName);
            }
            ++count;
        }
        return;
    }
};
