package com.gallador;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gallador.castlecreepstd.TD2Activity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: TD2Activity launched from the launcher intent, as Android starts the game,
 * with the C++ side's calls recorded by Native.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Native.Activity.class, Native.Http.class, Native.Notifications.class, Native.Push.class,
        Native.Billing.class, Native.Games.class, Native.Ads.class, Native.AdId.class, Native.AppCenter.class,
        Native.S3.class, Native.Web.class, Native.Like.class, Native.Helpshift.class, Native.Connectivity.class,
        Native.Share.class})
public abstract class LaunchedGame {
    protected ActivityController<TD2Activity> controller;
    protected TD2Activity activity;

    @Before
    public void launch() {
        // setup() runs create, start, postCreate, resume and visible, so every test begins with a
        // resumed activity.
        controller = Robolectric.buildActivity(TD2Activity.class, launchIntent()).setup();
        activity = controller.get();
        // Runs the work start-up posted, so its calls to the C++ side happen here and are cleared
        // next. Tests then see only their own calls.
        idle();
        Native.calls.clear();
    }

    protected static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Runs what is due on the main looper, which is also the GL thread's stand-in. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work that starts on other threads. */
    protected static void await(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time. Idling the paused main looper does not
        // move this clock.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out; the C++ side saw " + Native.calls);
            idle();
            // Gives background threads a turn between idles, since their work is what the
            // condition waits on.
            Thread.yield();
        }
    }

    /** Waits for a call to the C++ side that starts with the prefix, and answers the last such call. */
    protected static String awaitCall(String prefix) {
        // The list is read again after the wait, and the latest matching call is returned, not the
        // first.
        await(() -> !Native.calls(prefix).isEmpty());
        List<String> calls = Native.calls(prefix);
        return calls.get(calls.size() - 1);
    }
}
