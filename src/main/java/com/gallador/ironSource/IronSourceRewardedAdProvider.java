/*
 * Wraps one LevelPlay rewarded ad. It loads an ad on request, tracks whether one is loaded, shows
 * it, and forwards load, display, click, reward and close events to the static hooks of
 * IronSourceAdProvider. The request state goes from NONE to REQUESTED in requestAd, then to LOADED
 * or back to NONE in the load callbacks. tryShowAd returns it to NONE so the next requestAd can
 * load again. Impression data from the SDK is kept between callbacks so the shown and
 * failed-to-show reports can carry it.
 */
package com.gallador.ironSource;

import android.util.Log;

import androidx.annotation.NonNull;

import com.gallador.ogk.ActivityLocator;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

/**
 * The constructor registers this object as both the ad listener and the impression listener, so
 * all SDK events for this ad arrive here.
 */
public class IronSourceRewardedAdProvider implements LevelPlayRewardedAdListener, LevelPlayImpressionDataListener {
    private static final String LOG_TAG = "IronSourceAdProvider";

    private final LevelPlayRewardedAd _rewardedAd;
    private IronSourceRequestState _requestState = IronSourceRequestState.NONE;
    /**
     * Null until onImpressionSuccess runs, and reset to null by every tryShowAd. So adShown and
     * adFailedToShow receive null unless an impression callback arrived after the last show call.
     */
    private AdImpressionData _impressionData;

    public IronSourceRewardedAdProvider(String appKey) {
        _rewardedAd = new LevelPlayRewardedAd(appKey);
        _rewardedAd.setListener(this);
        _rewardedAd.setImpressionDataListener(this);
    }

    public boolean isAdAvailable() {
        // Both checks are needed: the state says a load finished here, and isAdReady asks the SDK
        // whether that ad can still be shown.
        return _requestState == IronSourceRequestState.LOADED && _rewardedAd.isAdReady();
    }

    @Override
    public void onAdClicked(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
        Log.d(LOG_TAG, "onAdClicked (rewarded)");
        LevelPlayRewardedAdListener.super.onAdClicked(levelPlayAdInfo);
        IronSourceAdProvider.adWasClicked();
    }

    @Override
    public void onAdClosed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
        Log.d(LOG_TAG, "onAdClosed (rewarded)");
        LevelPlayRewardedAdListener.super.onAdClosed(levelPlayAdInfo);
        IronSourceAdProvider.didCloseAd();
    }

    @Override
    public void onAdDisplayFailed(@NonNull LevelPlayAdError levelPlayAdError, @NonNull LevelPlayAdInfo levelPlayAdInfo) {
        Log.d(LOG_TAG, "onAdDisplayFailed (rewarded)");
        LevelPlayRewardedAdListener.super.onAdDisplayFailed(levelPlayAdError, levelPlayAdInfo);
        IronSourceAdProvider.adFailedToShow(_impressionData);
    }

    @Override
    public void onAdDisplayed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
        Log.d(LOG_TAG, "onAdDisplayed (rewarded)");
        IronSourceAdProvider.adShown(_impressionData);
    }

    @Override
    public void onAdInfoChanged(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
        Log.d(LOG_TAG, "onAdInfoChanged (rewarded)");
        LevelPlayRewardedAdListener.super.onAdInfoChanged(levelPlayAdInfo);
    }

    @Override
    public void onAdLoadFailed(@NonNull LevelPlayAdError levelPlayAdError) {
        Log.d(LOG_TAG, "onAdLoadFailed (rewarded)");
        // Back to NONE so a later requestAd may start a new load.
        _requestState = IronSourceRequestState.NONE;
        IronSourceAdProvider.adRequestFailed();
    }

    @Override
    public void onAdLoaded(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
        Log.d(LOG_TAG, "onAdLoaded (rewarded)");
        _requestState = IronSourceRequestState.LOADED;
        IronSourceAdProvider.adAvailable();
    }

    @Override
    public void onAdRewarded(@NonNull LevelPlayReward levelPlayReward, @NonNull LevelPlayAdInfo levelPlayAdInfo) {
        Log.d(LOG_TAG, "onAdRewarded (rewarded)");
        IronSourceAdProvider.didRewardAd();
    }

    @Override
    public void onImpressionSuccess(@NonNull LevelPlayImpressionData levelPlayImpressionData) {
        Log.d(LOG_TAG, "onImpressionSuccess (rewarded)");
        _impressionData = AdImpressionData.fromIronSourceImpressionData(levelPlayImpressionData);
    }

    public void requestAd() {
        // Calls made while a load is pending or an ad is loaded do nothing, so repeated requests
        // never start a second load.
        if (_requestState == IronSourceRequestState.NONE) {
            _requestState = IronSourceRequestState.REQUESTED;
            _rewardedAd.loadAd();
        }
    }

    public boolean tryShowAd(String placementName) {
        // State and impression data are cleared before showing, whatever the outcome, so
        // isAdAvailable turns false at once. The result is always true; the outcome arrives
        // through the display callbacks.
        _requestState = IronSourceRequestState.NONE;
        _impressionData = null;
        _rewardedAd.showAd(ActivityLocator.getActivity(), placementName);
        return true;
    }
}
