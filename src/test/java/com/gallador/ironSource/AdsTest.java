/*
 * Tests IronSourceAdProvider's handling of one rewarded and one interstitial unit over LevelPlay,
 * plus GDPR consent and the advertising id. Before each test the static provider fields are reset
 * by reflection, so providers made by an earlier initialize do not carry over. Ads are addressed
 * by type and placement name. Load, show, click and reward outcomes come back as native calls,
 * which are checked after idle().
 */
package com.gallador.ironSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gallador.LaunchedGame;
import com.gallador.Native;
import com.gallador.cocoskit.utils.advertisingid.AdvertisingID;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayPrivacySettings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class AdsTest extends LaunchedGame {
    /**
     * Ad types as passed to requestAd, isAdAvailable and tryShowAd.
     */
    private static final int REWARDED = 0, INTERSTITIAL = 1;

    @Before
    public void noProvidersYet() throws Exception {
        for (String provider : new String[] {"_rewardedAdProvider", "_interstitialAdProvider"}) {
            java.lang.reflect.Field field = IronSourceAdProvider.class.getDeclaredField(provider);
            field.setAccessible(true);
            // The fields are static, so the target object is null, and setting null removes any
            // provider.
            field.set(null, null);
        }
    }

    private static void initialize(String interstitialUnitId, boolean testSuite) {
        IronSourceAdProvider.initialize("app_key", "rewarded_unit", interstitialUnitId, testSuite);
        idle();
    }

    @Test
    public void startMakesAProviderForEachUnitAndAFailedStartIsLogged() {
        // A failed start is only logged. No provider exists afterwards, so tryShowAd answers
        // false.
        LevelPlay.failNextInit();
        initialize("interstitial_unit", false);
        assertTrue(ShadowLog.getLogsForTag("IronSourceAdProvider").stream().anyMatch(log -> log.msg.startsWith("Failed to initialize LevelPlay")));
        assertFalse(IronSourceAdProvider.tryShowAd(REWARDED, "Shop"));

        // An empty interstitial unit id makes only the rewarded provider: the interstitial request
        // produces no call and stays unavailable. The test-suite flag sets LevelPlay metadata
        // "is_test_suite" to "enable".
        initialize("", true);
        assertEquals("enable", LevelPlay.getMetaData("is_test_suite"));
        IronSourceAdProvider.requestAd(REWARDED, "Shop");
        IronSourceAdProvider.requestAd(INTERSTITIAL, "Level");
        idle();
        assertEquals(List.of("adAvailable"), Native.calls);
        assertFalse(IronSourceAdProvider.isAdAvailable(INTERSTITIAL, "Level"));
        assertFalse(IronSourceAdProvider.tryShowAd(INTERSTITIAL, "Level"));
    }

    @Test
    public void anAdLoadsOnceUntilShownOrFailed() {
        initialize("interstitial_unit", false);
        assertFalse(IronSourceAdProvider.isAdAvailable(INTERSTITIAL, "Level"));
        IronSourceAdProvider.requestAd(INTERSTITIAL, "Level");
        // A second request while the first is loading or loaded starts no second load, so exactly
        // one adAvailable is expected.
        IronSourceAdProvider.requestAd(INTERSTITIAL, "Level");
        idle();
        assertEquals(List.of("adAvailable"), Native.calls);
        assertTrue(IronSourceAdProvider.isAdAvailable(INTERSTITIAL, "Level"));

        Native.calls.clear();
        // A failed load reports adRequestFailed and leaves the unit free to load again on the next
        // request.
        LevelPlay.failNextLoad();
        IronSourceAdProvider.requestAd(REWARDED, "Shop");
        idle();
        IronSourceAdProvider.requestAd(REWARDED, "Shop");
        idle();
        assertEquals(List.of("adRequestFailed", "adAvailable"), Native.calls);
    }

    @Test
    public void showingReportsTheImpressionRewardClickAndClose() {
        initialize("interstitial_unit", false);
        IronSourceAdProvider.requestAd(REWARDED, "Shop");
        IronSourceAdProvider.requestAd(INTERSTITIAL, "Level");
        idle();
        Native.calls.clear();

        // With a click planned on the next show, the rewarded show reports, in order: impression
        // named "unit@placement", click, reward, close. The ad is then no longer available.
        LevelPlay.clickNextShow();
        assertTrue(IronSourceAdProvider.tryShowAd(REWARDED, "Shop"));
        idle();
        assertEquals(List.of("adShown rewarded_unit@Shop", "adWasClicked", "didRewardAd", "didCloseAd"), Native.calls);
        assertFalse(IronSourceAdProvider.isAdAvailable(REWARDED, "Shop"));

        Native.calls.clear();
        assertTrue(IronSourceAdProvider.tryShowAd(INTERSTITIAL, "Level"));
        // tryShowAd answers true both times. The second show is reported as adFailedToShow after
        // the first ad hides, because the single loaded ad was already used.
        assertTrue(IronSourceAdProvider.tryShowAd(INTERSTITIAL, "Level"));
        idle();
        assertEquals(List.of("adShown interstitial_unit@Level", "adWillHide", "adFailedToShow"), Native.calls);
    }

    @Test
    public void consentAndDiagnosticsReachLevelPlay() {
        // Consent reaches LevelPlayPrivacySettings directly, without initialize.
        IronSourceGDPRConsent.setGDPRConsent(true);
        assertEquals(Boolean.TRUE, LevelPlayPrivacySettings.getGDPRConsent());
        IronSourceGDPRConsent.setGDPRConsent(false);
        assertEquals(Boolean.FALSE, LevelPlayPrivacySettings.getGDPRConsent());

        initialize("interstitial_unit", false);
        int validations = LevelPlay.getIntegrationValidations(), suites = LevelPlay.getTestSuiteLaunches();
        // Without the test-suite flag, diagnostics runs one integration validation and launches no
        // test suite; with the flag, the test suite launches.
        IronSourceAdProvider.showDiagnostics();
        assertEquals(validations + 1, LevelPlay.getIntegrationValidations());
        assertEquals(suites, LevelPlay.getTestSuiteLaunches());
        initialize("interstitial_unit", true);
        IronSourceAdProvider.showDiagnostics();
        assertEquals(suites + 1, LevelPlay.getTestSuiteLaunches());
    }

    @Test
    public void theAdvertisingIdLoadsOffTheMainThreadUnlessTrackingIsLimited() {
        // Before init the id reads as empty.
        assertEquals("", AdvertisingID.getAdvertisingID());
        AdvertisingID.init();
        // Loading happens off the main thread, so the test waits for nativeOnInfoLoaded. The
        // loaded id is also kept in the "adid_settings" preferences under "adid_key".
        awaitCall("nativeOnInfoLoaded");
        String kept = activity.getSharedPreferences("adid_settings", Context.MODE_PRIVATE).getString("adid_key", null);
        assertEquals(kept, AdvertisingID.getAdvertisingID());

        Native.calls.clear();
        AdvertisingIdClient.setLimitAdTrackingEnabled(true);
        AdvertisingID.init();
        awaitCall("nativeOnInfoLoaded");
        // The flag is reset before the assertion, so a failing check cannot leave tracking limited
        // for later tests.
        AdvertisingIdClient.setLimitAdTrackingEnabled(false);
        assertEquals("", AdvertisingID.getAdvertisingID());
    }
}
