// Stand-in for Unity LevelPlay (an ad network these machines cannot reach; see LevelPlay).
// What an interstitial and a rewarded ad share: load, readiness and show.
package com.unity3d.mediation;

import android.app.Activity;

import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

/**
 * Loads succeed at once, posted to the main looper with no network fetch, unlike the real SDK,
 * which fetches ads from its servers; showAd clears readiness, then calls displayed, an optional
 * click, the reward hook and closed in one post.
 */
public abstract class LevelPlayAd {
    private final String adUnitId;
    private LevelPlayAdListener listener;
    private LevelPlayImpressionDataListener impressionDataListener;
    private boolean ready;

    protected LevelPlayAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected void setAdListener(LevelPlayAdListener listener) {
        this.listener = listener;
    }

    public void setImpressionDataListener(LevelPlayImpressionDataListener impressionDataListener) {
        this.impressionDataListener = impressionDataListener;
    }

    public void loadAd() {
        final boolean fails = LevelPlay.nextLoadFails;
        LevelPlay.nextLoadFails = false;
        LevelPlay.handler.post(() -> {
            if (fails) {
                listener.onAdLoadFailed(new LevelPlayAdError("No fill"));
            } else {
                ready = true;
                listener.onAdLoaded(new LevelPlayAdInfo(null));
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity, final String placementName) {
        final boolean shown = ready;
        final boolean clicked = LevelPlay.nextShowClicked;
        ready = false;
        LevelPlay.nextShowClicked = false;
        final LevelPlayAdInfo adInfo = new LevelPlayAdInfo(placementName);
        LevelPlay.handler.post(() -> {
            if (!shown) {
                listener.onAdDisplayFailed(new LevelPlayAdError("No ad loaded"), adInfo);
                return;
            }
            if (impressionDataListener != null)
                impressionDataListener.onImpressionSuccess(new LevelPlayImpressionData(adUnitId, placementName));
            listener.onAdDisplayed(adInfo);
            if (clicked)
                listener.onAdClicked(adInfo);
            rewarded(adInfo);
            listener.onAdClosed(adInfo);
        });
    }

    /** Called between display and close; a rewarded ad rewards the player here. */
    protected void rewarded(LevelPlayAdInfo adInfo) {
    }
}
