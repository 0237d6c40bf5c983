// Stand-in for the rewarded ads of the Google Mobile Ads SDK, which no registry here serves.
// With no ad network a load answers no fill, unless a test's own call has set fill.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardItem

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(rewardedAd: RewardedAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

class RewardedAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /** Shows the ad, gives the reward, then dismisses, as a watched ad does. */
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        listener.onUserEarnedReward(RewardItem())
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    companion object {
        /** Set by a test alone; nothing in the app sets it. */
        var fill = false

        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            if (fill) callback.onAdLoaded(RewardedAd()) else callback.onAdFailedToLoad(LoadAdError())
        }
    }
}
