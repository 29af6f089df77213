/*
 * Holds the current activity in a static field so code without a context reference can reach it.
 * setActivity must run first, or the getters return null.
 */
package com.gallador.ogk;

import android.app.Activity;
import android.content.Context;

public class ActivityLocator {

    // Can be cast to ActivityExt to get extra methods
    static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    public static ActivityExt getActivityExt() {
        // Casting null gives null, but a non-null activity that does not implement ActivityExt
        // throws ClassCastException.
        return (ActivityExt)activity;
    }

    public static Context getAppContext() {
        Context result = null;
        if (activity != null) {
            result = activity.getApplicationContext();
        }
        return result;
    }

    public static void setActivity(Activity val) {
        activity = val;
    }
}
