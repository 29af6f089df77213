// Stand-in for Unity LevelPlay (an ad network these machines cannot reach; see LevelPlay).
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.LevelPlayAd;
import com.unity3d.mediation.LevelPlayAdInfo;

public class LevelPlayRewardedAd extends LevelPlayAd {
    private LevelPlayRewardedAdListener listener;

    public LevelPlayRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
        setAdListener(listener);
    }

    @Override
    protected void rewarded(LevelPlayAdInfo adInfo) {
        listener.onAdRewarded(new LevelPlayReward(adInfo.getPlacementName(), 1), adInfo);
    }
}
