// Stand-in for the old Google Mobile Ads RewardItem (play-services-ads not served): the reward
// handed to onRewarded. The app reads nothing from it, so it has no members here.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
