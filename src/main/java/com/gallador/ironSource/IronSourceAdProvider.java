/*
 * Static entry point that native code uses for LevelPlay rewarded and interstitial ads. initialize
 * records the test-suite flag and starts LevelPlay init. Only a successful init creates the two
 * providers, and only for non-empty unit ids. requestAd, tryShowAd and isAdAvailable choose a
 * provider by adType. Before that point, after a failed init, or for an unknown type, these calls
 * do nothing and return false. The providers report SDK events back through the native methods
 * declared here.
 */
package com.gallador.ironSource;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.gallador.ogk.ActivityLocator;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;

public class IronSourceAdProvider {
    /**
     * The adType codes that native code passes in. Any other value matches no provider.
     */
    private static final int REWARDED = 0;
    private static final int INTERSTITIAL = 1;
    public static final String LOG_TAG = "IronSourceAdProvider";

    private static IronSourceRewardedAdProvider _rewardedAdProvider;
    private static IronSourceInterstitialAdProvider _interstitialAdProvider;

    private static boolean _enableTestSuite;

    public static void initialize(String appKey, String rewardedUnitId, String interstitialUnitId, boolean enableTestSuite) {
        _enableTestSuite = enableTestSuite;
        if (enableTestSuite) {
            // Set before LevelPlay.init is called, so the metadata is already in place when init
            // starts.
            LevelPlay.setMetaData("is_test_suite", "enable");
        }

        LevelPlay.init(ActivityLocator.getActivity(), new LevelPlayInitRequest.Builder(appKey).build(), new
                LevelPlayInitListener() {
                    @Override
                    public void onInitFailed(@NonNull LevelPlayInitError levelPlayInitError) {
                        // The failure is only logged. Both providers stay null, so every later
                        // request returns early or yields false.
                        Log.e(LOG_TAG, "Failed to initialize LevelPlay: " + levelPlayInitError.getErrorMessage());
                    }

                    @Override
                    public void onInitSuccess(@NonNull LevelPlayConfiguration levelPlayConfiguration) {

                        // A null or "" unit id leaves that provider null, which turns off that ad
                        // type.
                        if (rewardedUnitId != null && rewardedUnitId.length() > 0) {
                            _rewardedAdProvider = new IronSourceRewardedAdProvider(rewardedUnitId);
                        }

                        if (interstitialUnitId != null && interstitialUnitId.length() > 0) {
                            _interstitialAdProvider = new IronSourceInterstitialAdProvider(interstitialUnitId);
                        }
                    }
                });
    }

    public static void requestAd(int adType, String placementId) {
        Log.d(LOG_TAG, "requestAd: " + placementId);
        // placementId is only logged here. Each type has a single provider, so each type holds at
        // most one loading or loaded ad.
        if (adType == REWARDED && _rewardedAdProvider != null) {
            _rewardedAdProvider.requestAd();
        }
        if (adType == INTERSTITIAL && _interstitialAdProvider != null) {
            _interstitialAdProvider.requestAd();
        }
    }

    public static boolean tryShowAd(int adType, String placementId) {
        Log.d(LOG_TAG, "tryShowAd: " + placementId);
        if (adType == REWARDED && _rewardedAdProvider != null) {
            // Unlike the other dispatchers, this one forwards placementId to the provider's show
            // call.
            return _rewardedAdProvider.tryShowAd(placementId);
        }
        if (adType == INTERSTITIAL && _interstitialAdProvider != null) {
            return _interstitialAdProvider.tryShowAd(placementId);
        }
        return false;
    }

    public static boolean isAdAvailable(int adType, String placementId) {
        Log.d(LOG_TAG, "isAdAvailable: " + placementId);
        if (adType == REWARDED && _rewardedAdProvider != null) {
            return _rewardedAdProvider.isAdAvailable();
        }
        if (adType == INTERSTITIAL && _interstitialAdProvider != null) {
            return _interstitialAdProvider.isAdAvailable();
        }
        return false;
    }

    /**
     * Implemented in native code and called from the provider listeners as the SDK reports each ad
     * event.
     */
    public static native void adAvailable();
    public static native void adRequestFailed();
    public static native void adShown(AdImpressionData impressionData);
    public static native void adFailedToShow(AdImpressionData impressionData);
    public static native void adWillHide();
    public static native void adWasClicked();
    public static native void didRewardAd();
    public static native void didCloseAd();

    /**
     * Integration validation always runs. The test suite opens only when initialize was called
     * with enableTestSuite true; before initialize the flag is false.
     */
    public static void showDiagnostics() {
        Activity activity = ActivityLocator.getActivity();
        LevelPlay.validateIntegration(activity);
        if (_enableTestSuite) {
            LevelPlay.launchTestSuite(activity);
        }
    }
}
