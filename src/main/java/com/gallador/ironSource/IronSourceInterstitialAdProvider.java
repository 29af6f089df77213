/*
 * Drives one LevelPlay interstitial and acts as both its ad listener and its impression listener.
 * A small state machine controls loading. requestAd moves NONE to REQUESTED and starts a load;
 * onAdLoaded sets LOADED, and onAdLoadFailed goes back to NONE. tryShowAd resets to NONE and shows
 * the ad. Each SDK event is passed to the matching native callback on IronSourceAdProvider, and
 * impression data captured in onImpressionSuccess goes along with adShown and adFailedToShow.
 */
package com.gallador.ironSource;

import android.util.Log;

import androidx.annotation.NonNull;

import com.gallador.ogk.ActivityLocator;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

public class IronSourceInterstitialAdProvider implements LevelPlayInterstitialAdListener, LevelPlayImpressionDataListener {

    private final LevelPlayInterstitialAd _interstitialAd;
    private IronSourceRequestState _requestState = IronSourceRequestState.NONE;
    /**
     * Null until onImpressionSuccess fires for the current show, and cleared by tryShowAd and
     * onAdClosed. If no impression event arrived first, adShown or adFailedToShow receives null.
     */
    private AdImpressionData _impressionData;

    /**
     * Receives the interstitial unit id from IronSourceAdProvider's init success handler.
     */
    public IronSourceInterstitialAdProvider(String placementId) {
        _interstitialAd = new LevelPlayInterstitialAd(placementId);
        _interstitialAd.setListener(this);
        _interstitialAd.setImpressionDataListener(this);
    }

    @Override
    public void onAdClicked(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
        Log.d(IronSourceAdProvider.LOG_TAG, "onAdClicked (interstitial)");
        LevelPlayInterstitialAdListener.super.onAdClicked(levelPlayAdInfo);
        IronSourceAdProvider.adWasClicked();
    }

    @Override
    public void onAdClosed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
        Log.d(IronSourceAdProvider.LOG_TAG, "onAdClosed (interstitial)");
        LevelPlayInterstitialAdListener.super.onAdClosed(levelPlayAdInfo);
        IronSourceAdProvider.adWillHide();
        // Cleared so that data from this impression cannot be attached to the next show.
        _impressionData = null;
    }

    @Override
    public void onAdDisplayFailed(@NonNull LevelPlayAdError levelPlayAdError, @NonNull LevelPlayAdInfo levelPlayAdInfo) {
        Log.d(IronSourceAdProvider.LOG_TAG, "onAdDisplayFailed (interstitial)");
        LevelPlayInterstitialAdListener.super.onAdDisplayFailed(levelPlayAdError, levelPlayAdInfo);
        IronSourceAdProvider.adFailedToShow(_impressionData);
    }

    @Override
    public void onAdDisplayed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
        Log.d(IronSourceAdProvider.LOG_TAG, "onAdDisplayed (interstitial)");
        IronSourceAdProvider.adShown(_impressionData);
    }

    @Override
    public void onAdInfoChanged(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
        Log.d(IronSourceAdProvider.LOG_TAG, "onAdInfoChanged (interstitial)");
        LevelPlayInterstitialAdListener.super.onAdInfoChanged(levelPlayAdInfo);
    }

    @Override
    public void onAdLoadFailed(@NonNull LevelPlayAdError levelPlayAdError) {
        Log.d(IronSourceAdProvider.LOG_TAG, "onAdLoadFailed (interstitial)");
        // Returning to NONE lets the next requestAd start a fresh load.
        _requestState = IronSourceRequestState.NONE;
        IronSourceAdProvider.adRequestFailed();
    }

    @Override
    public void onAdLoaded(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
        Log.d(IronSourceAdProvider.LOG_TAG, "onAdLoaded (interstitial)");
        _requestState = IronSourceRequestState.LOADED;
        IronSourceAdProvider.adAvailable();
    }

    @Override
    public void onImpressionSuccess(@NonNull LevelPlayImpressionData levelPlayImpressionData) {
        Log.d(IronSourceAdProvider.LOG_TAG, "onImpressionSuccess (interstitial)");
        _impressionData = AdImpressionData.fromIronSourceImpressionData(levelPlayImpressionData);
    }

    public void requestAd() {
        // Calls made while REQUESTED or LOADED are ignored. Calling requestAd twice in a row
        // starts only one loadAd, and after onAdLoaded further calls do nothing until a show or a
        // failure.
        if (_requestState == IronSourceRequestState.NONE) {
            _requestState = IronSourceRequestState.REQUESTED;
            _interstitialAd.loadAd();
        }
    }

    public boolean tryShowAd(String placementId) {
        // The state is reset before showing, so a requestAd after this starts loading the next ad.
        // The method returns true regardless of readiness; the real outcome comes through
        // onAdDisplayed or onAdDisplayFailed.
        _requestState = IronSourceRequestState.NONE;
        _impressionData = null;
        _interstitialAd.showAd(ActivityLocator.getActivity(), placementId);
        return true;
    }

    public boolean isAdAvailable() {
        // Both conditions must hold: the local state has to be LOADED and the SDK has to report
        // the ad ready.
        return _requestState == IronSourceRequestState.LOADED && _interstitialAd.isAdReady();
    }


}
