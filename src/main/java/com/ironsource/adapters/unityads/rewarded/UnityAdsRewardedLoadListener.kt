/*
 * Maps the Unity Ads rewarded load callback to mediation events: a non-null ad is kept on the
 * adapter and reported as loaded, while a null ad becomes a load failure carrying a code and
 * message.
 */
package com.ironsource.adapters.unityads.rewarded

import com.ironsource.adapters.unityads.UnityAdsAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.logger.IronLog
import com.unity3d.ads.LoadListener
import com.unity3d.ads.RewardedAd
import com.unity3d.ads.UnityAdsError
import java.lang.ref.WeakReference

class UnityAdsRewardedLoadListener(private val listener: RewardedVideoAdListener,
                                   private val adapter: WeakReference<UnityAdsRewardedAdapter>)
    : LoadListener<RewardedAd> {

    override fun onAdLoaded(ad: RewardedAd?, error: UnityAdsError?) {
        if (ad != null) { // Success

            IronLog.ADAPTER_CALLBACK.verbose()

            // Success is reported even when the weakly held adapter has been collected and the ad
            // cannot be stored.
            adapter.get()?.rewardedAd = ad
            listener.onAdLoadSuccess()
        } else { // Failure

            // Missing error details fall back to code 1000 and an empty message; the error type is
            // still derived from the possibly null error.
            val errorCode = error?.code ?: 1000
            val errorMessage = error?.message ?: ""

            IronLog.ADAPTER_CALLBACK
                    .error(String.format("Failed to load, errorCode = %s, errorMessage = %s", errorCode, errorMessage))

            listener.onAdLoadFailed(
                    UnityAdsAdapter.getLoadErrorType(error),
                    errorCode,
                    errorMessage
            )
        }
    }
}
