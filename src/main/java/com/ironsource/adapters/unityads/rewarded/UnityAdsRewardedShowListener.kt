/*
 * Forwards Unity Ads rewarded show events to the mediation listener: start, click, reward and
 * completion map to opened, clicked, rewarded and closed, and a failure passes the Unity error
 * code and message on, with a null message sent as empty.
 */
package com.ironsource.adapters.unityads.rewarded

import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.logger.IronLog
import com.unity3d.ads.RewardedAd
import com.unity3d.ads.RewardedShowListener
import com.unity3d.ads.ShowFinishState
import com.unity3d.ads.UnityAdsError

class UnityAdsRewardedShowListener(private val listener: RewardedVideoAdListener) : RewardedShowListener {
    /**
     * Reward is its own callback, separate from close; the order of the two follows the order in
     * which Unity Ads calls them.
     */
    override fun onRewarded(rewardedAd: RewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()

        listener.onAdRewarded()
    }

    override fun onClicked(unityAd: RewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()

        listener.onAdClicked()
    }

    /**
     * Close is sent whatever the finish state is; the state argument is ignored.
     */
    override fun onCompleted(unityAd: RewardedAd, state: ShowFinishState) {
        IronLog.ADAPTER_CALLBACK.verbose()

        listener.onAdClosed()
    }

    override fun onFailed(unityAd: RewardedAd, error: UnityAdsError) {
        IronLog.ADAPTER_CALLBACK.error(String.format("Failed to show, errorCode = %s, errorMessage = %s",
                error.code, error.message ?: ""))
        listener.onAdShowFailed(
                error.code,
                error.message ?: ""
        )
    }

    override fun onStarted(unityAd: RewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()

        listener.onAdOpened()
    }
}
