// Stand-in for the old Google Mobile Ads RewardedVideoAd (play-services-ads not served; no ad
// service is rebuilt): one rewarded-video slot; MobileAds.getRewardedVideoAdInstance gives the
// blank-video player.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);

    boolean isLoaded();

    void show();

    void pause(Context context);

    void resume(Context context);

    void destroy(Context context);
}
