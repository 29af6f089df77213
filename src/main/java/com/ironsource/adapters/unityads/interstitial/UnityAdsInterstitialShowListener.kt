/*
 * Forwards Unity Ads interstitial show events to the mediation listener one to one: start becomes
 * opened, click becomes clicked, completion becomes closed and failure becomes show failed.
 */
package com.ironsource.adapters.unityads.interstitial

import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.logger.IronLog
import com.unity3d.ads.InterstitialAd
import com.unity3d.ads.InterstitialShowListener
import com.unity3d.ads.ShowFinishState
import com.unity3d.ads.UnityAdsError

class UnityAdsInterstitialShowListener(private val listener: InterstitialAdListener) : InterstitialShowListener {

    override fun onClicked(unityAd: InterstitialAd) {
        IronLog.ADAPTER_CALLBACK.verbose()

        listener.onAdClicked()
    }

    /**
     * Closed is reported for every finish state; the state argument is not read.
     */
    override fun onCompleted(unityAd: InterstitialAd, state: ShowFinishState) {
        IronLog.ADAPTER_CALLBACK.verbose()

        listener.onAdClosed()
    }

    override fun onFailed(unityAd: InterstitialAd, error: UnityAdsError) {
        IronLog.ADAPTER_CALLBACK.error(String.format("Failed to show, errorCode = %s, errorMessage = %s",
                error.code, error.message ?: ""))
        listener.onAdShowFailed(
                error.code,
                error.message ?: ""
        )
    }

    override fun onStarted(unityAd: InterstitialAd) {
        IronLog.ADAPTER_CALLBACK.verbose()

        listener.onAdOpened()
    }
}
