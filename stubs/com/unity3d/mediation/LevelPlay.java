// Stand-in for Unity LevelPlay (an ad network these machines cannot reach): init succeeds and ads
// load and show at once, on the main looper, unless a test's own call makes the next init or load
// fail; the privacy, metadata, validation and test-suite calls are kept for reading.
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class LevelPlay {
    private static final String TAG = "LevelPlay";
    static final Handler handler = new Handler(Looper.getMainLooper());

    static boolean nextInitFails;
    static boolean nextLoadFails;
    static boolean nextShowClicked;
    private static final Map<String, String> metaData = new HashMap<>();
    private static int integrationValidations;
    private static int testSuiteLaunches;

    private LevelPlay() {}

    /** For tests only: the next init fails. */
    public static void failNextInit() {
        nextInitFails = true;
    }

    /** For tests only: the next ad load fails. */
    public static void failNextLoad() {
        nextLoadFails = true;
    }

    /** For tests only: the player taps the next ad that is shown. */
    public static void clickNextShow() {
        nextShowClicked = true;
    }

    public static void init(Context context, final LevelPlayInitRequest request, final LevelPlayInitListener listener) {
        final boolean fails = nextInitFails;
        nextInitFails = false;
        handler.post(() -> {
            if (fails)
                listener.onInitFailed(new LevelPlayInitError("Init failed for app key " + request.getAppKey()));
            else
                listener.onInitSuccess(new LevelPlayConfiguration());
        });
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static String getMetaData(String key) {
        return metaData.get(key);
    }

    public static void validateIntegration(Context context) {
        integrationValidations++;
        Log.i(TAG, "validateIntegration: the LevelPlay stand-in has no adapters to check");
    }

    public static int getIntegrationValidations() {
        return integrationValidations;
    }

    public static void launchTestSuite(Context context) {
        testSuiteLaunches++;
        Log.i(TAG, "launchTestSuite");
    }

    public static int getTestSuiteLaunches() {
        return testSuiteLaunches;
    }
}
