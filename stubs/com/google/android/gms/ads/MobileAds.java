// Stand-in for Google Mobile Ads (AdMob), which no registry serves: there is no ad network here;
// an ad that is loaded is ready at once, and one that is shown is shown at once and finishes.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    /**
     * Does nothing here, unlike AdMob, which starts the SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }

    /** One shared instance, so the listener an activity sets is the one a shown video calls. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) rewardedVideoAd = new RewardedVideoAd();
        return rewardedVideoAd;
    }
}
