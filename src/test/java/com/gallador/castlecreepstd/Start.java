package com.gallador.castlecreepstd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android would, with Robolectric as the host: launches TD2Activity from the
 * launcher intent, lets the first frame come, then pauses, stops and destroys it. The app's log goes
 * to the console. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // Sends android.util.Log output to the console.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The manifest must declare a launcher activity, or the launch intent is null and this
        // line throws.
        System.out.println("Launching " + launch.getComponent().flattenToShortString());

        ActivityController<TD2Activity> controller = Robolectric.buildActivity(TD2Activity.class, launch).setup();
        // Runs the posted work, including the first frame, which removes the splash.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("TD2Activity created and resumed; splash removed: " + (controller.get().findViewById(R.id.splash) == null));

        // Tears down in the order Android uses: pause, then stop, then destroy.
        controller.pause().stop().destroy();
        System.out.println("TD2Activity paused, stopped and destroyed");
    }
}
