/*
 * These tests cover the activity shell between Android and the game. They check that links and
 * memory trims reach the native side only after the main looper runs, and how immersive mode is
 * restored. They also check that added services hear the lifecycle and that metadata and the
 * signing key hash are answered, and that splash and ThreadHelper work posted from other threads
 * runs in order.
 */
package com.gallador.cocoskit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import com.gallador.LaunchedGame;
import com.gallador.Native;
import com.gallador.castlecreepstd.R;
import com.gallador.castlecreepstd.TD2Activity;
import com.gallador.cocoskit.services.aws.S3InterfaceService;
import com.gallador.ogk.ActivityExt;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.Service;
import com.gallador.ogk.ServicesManager;
import com.gallador.ogk.ThreadHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ActivityShellTest extends LaunchedGame {

    /**
     * Logs each lifecycle callback it receives, so the test can compare the full order.
     */
    static class RecordingService extends Service {
        final List<String> heard = new ArrayList<>();
        @Override public void onCreate(Bundle state) { heard.add("create"); }
        @Override public void onStart() { heard.add("start"); }
        @Override public void onResume() { heard.add("resume"); }
        @Override public void onPause() { heard.add("pause"); }
        @Override public void onSaveInstanceState(Bundle state) { heard.add("save"); }
        @Override public void onStop() { heard.add("stop"); }
        @Override public void onActivityResult(int request, int result, Intent data) { heard.add("result " + request); }
        @Override public void onDestroy() { heard.add("destroy"); }
    }

    @Test
    public void aLinkReachesTheGameOnTheGlThread() {
        Native.calls.clear();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("castlecreeps://level/3"));
        TD2Activity linked = Robolectric.buildActivity(TD2Activity.class, link).setup().get();
        idle();
        // A link that launches the activity is reported once, after the looper runs.
        assertEquals(List.of("reportUrl castlecreeps://level/3"), Native.calls("reportUrl"));

        Native.calls.clear();
        Intent next = new Intent(Intent.ACTION_VIEW, Uri.parse("castlecreeps://shop"));
        linked.onNewIntent(next);
        // onNewIntent only posts the report, so nothing is recorded until idle().
        assertTrue(Native.calls.isEmpty());
        idle();
        assertEquals(List.of("reportUrl castlecreeps://shop"), Native.calls);
        // The new intent also replaces the activity's current intent.
        assertSame(next, linked.getIntent());
    }

    @Test
    public void onlyRunningLowMemoryIsTrimmed() {
        // A moderate trim level must not reach the native side.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        idle();
        assertTrue(Native.calls("nativeTrimMemory").isEmpty());

        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        idle();
        assertEquals(1, Native.calls("nativeTrimMemory").size());
    }

    @Test
    public void immersiveModeReturnsHalfASecondAfterFocusOrAVolumeKey() {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        // At 499 ms the flags are still unset; the next millisecond crosses the 500 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(0, decor.getSystemUiVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        // Losing focus before the delay ends cancels the pending restore.
        activity.onWindowFocusChanged(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, decor.getSystemUiVisibility());

        // A volume key schedules the same 500 ms restore without any focus change.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void everyServiceHearsTheLifecycleAndServicesStartOncePerProcess() {
        S3InterfaceService s3 = S3InterfaceService.getInstance();
        RecordingService service = new RecordingService();
        // The service is added after launch, yet it hears the whole lifecycle of the next
        // activity.
        ServicesManager.getInstance().addService(service);
        assertSame(service, ServicesManager.getInstance().getService(RecordingService.class));

        ActivityController<TD2Activity> again = Robolectric.buildActivity(TD2Activity.class, launchIntent()).setup();
        again.get().onActivityResult(7, 0, null);
        again.pause().saveInstanceState(new Bundle()).stop().destroy();

        assertEquals(List.of("create", "start", "resume", "result 7", "pause", "save", "stop", "destroy"), service.heard);
        // The second launch must not create a new S3 service, because services start once per
        // process.
        assertSame(s3, S3InterfaceService.getInstance());
    }

    @Test
    public void theActivityAnswersTheCppSide() throws Exception {
        ActivityExt ext = ActivityLocator.getActivityExt();
        assertSame(activity, ext);
        assertEquals("UA-00000000-1", ext.getMetadata("com.outplay.ogk.GoogleAnalyticsService.TrackerId"));
        assertNull(ext.getMetadata("no.such.key"));
        assertEquals("Castle Creeps TD", ext.getAppDisplayName());
        assertEquals(ActivityExt.ANDROID_VARIANT_GOOGLEPLAY, ext.getAndroidVariant());
        // The banner layout is attached directly to the content view.
        assertSame(activity.findViewById(android.R.id.content), ext.getBannerAdLayout().getParent());

        byte[] certificate = {1, 2, 3};
        // Gives the package a known signing certificate, so the expected hash can be worked out
        // here.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature(certificate)};
        OutplayActivity.dumpKeyHash();
        // The expected log line is the SHA digest of the certificate in default Base64.
        String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(certificate), 0);
        assertTrue(ShadowLog.getLogsForTag("hash key:").stream().anyMatch(log -> log.msg.equals(hash)));
    }

    @Test
    public void theSplashComesAndGoesFromAnyThread() throws Exception {
        // A separate thread calls the static splash methods; the view changes only after the main
        // looper runs.
        Thread gl = new Thread(OutplayActivity::showSplashScreen);
        gl.start();
        gl.join();
        idle();
        assertNotNull(activity.findViewById(R.id.splash));

        gl = new Thread(OutplayActivity::dismissSplashScreen);
        gl.start();
        gl.join();
        idle();
        assertNull(activity.findViewById(R.id.splash));
    }

    @Test
    public void threadHelperRunsWorkOnTheRightThread() throws Exception {
        List<String> ran = new ArrayList<>();
        Thread cpp = new Thread(() -> {
            ThreadHelper.callOnUIThread(() -> ran.add("ui " + (Looper.myLooper() == Looper.getMainLooper())));
            ThreadHelper.callOnGLThread(() -> ran.add("gl"));
            ThreadHelper.postDelayedOnGLThread(() -> ran.add("delayed gl"), 200);
        });
        cpp.start();
        cpp.join();
        // Nothing runs on the calling thread; all three tasks wait for the main looper.
        assertTrue(ran.isEmpty());
        idle();
        // Work due now runs in posting order, and the 200 ms task has not run yet.
        assertEquals(List.of("ui true", "gl"), ran);
        // Advancing the clock by the full 200 ms runs the delayed task last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of("ui true", "gl", "delayed gl"), ran);
    }
}
