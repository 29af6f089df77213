/*
 * One test builds a second activity step by step, so it can check the splash before and after the
 * first frame. It also checks that every service the launch registers can be looked up in
 * ServicesManager.
 */
package com.gallador.castlecreepstd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.gallador.LaunchedGame;
import com.gallador.cocoskit.services.GoogleAnalyticsService;
import com.gallador.cocoskit.services.aws.S3InterfaceService;
import com.gallador.cocoskit.services.billing.GooglePlayBillingService;
import com.gallador.cocoskit.services.googleplaygames.GooglePlayGamesService;
import com.gallador.ogk.ServicesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends LaunchedGame {
    @Test
    public void launchShowsTheSplashUntilTheFirstFrameAndStartsTheServices() {
        // Only create() runs, so the splash is checked before any frame is drawn.
        ActivityController<TD2Activity> launched = Robolectric.buildActivity(TD2Activity.class, launchIntent()).create();
        assertNotNull(launched.get().findViewById(R.id.splash));

        launched.start().resume();
        // Running the pending main-looper work lets the first frame remove the splash.
        idle();
        assertNull(launched.get().findViewById(R.id.splash));

        ServicesManager services = ServicesManager.getInstance();
        assertNotNull(services.getService(GooglePlayBillingService.class));
        assertNotNull(services.getService(GooglePlayGamesService.class));
        assertNotNull(services.getService(S3InterfaceService.class));
        assertNotNull(services.getService(GoogleAnalyticsService.class));
        // The S3 service also exposes itself through a static instance, which must be set by
        // launch.
        assertNotNull(S3InterfaceService.getInstance());
    }
}
