/*
 * Static queries about the device and this process: a device identifier string, memory figures in
 * whole MiB, emoji support, and a keep-screen-on switch. Process memory comes from the Java
 * runtime, while total device memory comes from ActivityManager. Window flag changes are posted to
 * the UI thread.
 */
package com.gallador.cocoskit.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.ThreadHelper;

public class DeviceUtils {

    public static String getDeviceId()
    {
        // Joins manufacturer and model with a comma, e.g. maker M and model X1 give "M,X1".
        return Build.MANUFACTURER + "," + Build.MODEL;
    }

    public static int getCurrentMemoryUsage()
    {
        Runtime rt = Runtime.getRuntime();
        // Heap currently in use by this process, truncated to whole MiB: 50,000,000 bytes used
        // gives 47.
        return (int)((rt.totalMemory() - rt.freeMemory()) / (1024 * 1024));
    }


    public static int getPotentialMemory()
    {
        Runtime rt = Runtime.getRuntime();
        // maxMemory is the heap limit the runtime may grow to, not what is allocated now.
        return (int)(rt.maxMemory() / (1024 * 1024));
    }

    @SuppressLint("NewApi")
	public static int getTotalSystemMemory()
    {
		// Needs ActivityLocator to return an activity; the result is the device's total memory in
		// MiB.
		final ActivityManager activityManager = (ActivityManager) ActivityLocator.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return (int)(memoryInfo.totalMem / (1024 * 1024));
    }

    public static boolean supportsEmoji() {
        return true;
    }

    // Window flags must be changed on the UI thread, whichever thread calls this
    public static void allowSleep(final boolean canSleep)
    {
        ThreadHelper.callOnUIThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityLocator.getActivity();
                Window window = activity.getWindow();
                // canSleep true clears FLAG_KEEP_SCREEN_ON so the screen may turn off; false sets
                // it.
                if (canSleep)
                    window.clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    window.addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });

    }
}
