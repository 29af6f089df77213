/*
 * Turns the Unity Ads interstitial load callback into mediation load events: a non-null ad is
 * stored on the adapter and reported as success, while a null ad is reported as a failure with a
 * code and message taken from the error.
 */
package com.ironsource.adapters.unityads.interstitial

import com.ironsource.adapters.unityads.UnityAdsAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.logger.IronLog
import com.unity3d.ads.InterstitialAd
import com.unity3d.ads.LoadListener
import com.unity3d.ads.UnityAdsError
import java.lang.ref.WeakReference

class UnityAdsInterstitialLoadListener(private val listener: InterstitialAdListener,
                                       private val adapter: WeakReference<UnityAdsInterstitialAdapter>)
    : LoadListener<InterstitialAd> {

    override fun onAdLoaded(ad: InterstitialAd?, error: UnityAdsError?) {
        if (ad != null) { // Success

            IronLog.ADAPTER_CALLBACK.verbose()

            // The adapter is held weakly; if it is gone, the ad is dropped yet success is still
            // reported.
            adapter.get()?.interstitialAd = ad
            listener.onAdLoadSuccess()
        } else { // Failure

            // With no error object, code 1000 and an empty message are sent.
            val errorCode = error?.code ?: 1000
            val errorMessage = error?.message ?: ""

            IronLog.ADAPTER_CALLBACK.error(String.format("Failed to load, errorCode = %s, errorMessage = %s",
                    errorCode, errorMessage))

            listener.onAdLoadFailed(
                    UnityAdsAdapter.getLoadErrorType(error),
                    errorCode,
                    errorMessage
            )
        }
    }
}
