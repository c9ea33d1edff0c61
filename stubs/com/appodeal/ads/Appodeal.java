// Stand-in for the Appodeal ads SDK, which no registry serves. There is no ad network here: once
// initialized, each ad type asked for counts as loaded, and an ad that is shown is shown at once
// and reports itself finished (a rewarded video pays through its callbacks).
package com.appodeal.ads;

import android.app.Activity;

public final class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_BOTTOM = 8;
    public static final int REWARDED_VIDEO = 128;

    private static int loadedTypes;
    private static boolean consent;
    private static boolean bannerShown;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;

    private Appodeal() {
    }

    public static void initialize(Activity activity, String appKey, int adTypes, boolean hasConsent) {
        loadedTypes |= adTypes;
        consent = hasConsent;
    }

    public static void updateConsent(boolean hasConsent) {
        consent = hasConsent;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static boolean isLoaded(int adType) {
        // Banners are loaded as BANNER and shown at a position such as BANNER_BOTTOM.
        int type = adType == BANNER_BOTTOM ? BANNER : adType;
        return (loadedTypes & type) == type;
    }

    public static boolean show(Activity activity, int adType) {
        if (!isLoaded(adType)) return false;
        if (adType == BANNER || adType == BANNER_BOTTOM) {
            bannerShown = true;
        } else if (adType == REWARDED_VIDEO && rewardedVideoCallbacks != null) {
            rewardedVideoCallbacks.onRewardedVideoShown();
            // The reward is fixed at 10 coins, while the real SDK reports the amount set for the
            // placement.
            rewardedVideoCallbacks.onRewardedVideoFinished(10, "coins");
            rewardedVideoCallbacks.onRewardedVideoClosed(true);
        }
        return true;
    }

    public static void hide(Activity activity, int adType) {
        if (adType == BANNER || adType == BANNER_BOTTOM) bannerShown = false;
    }

    public static boolean isBannerShown() {
        return bannerShown;
    }
}
