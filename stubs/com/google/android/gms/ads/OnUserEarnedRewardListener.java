package com.google.android.gms.ads;

/*
 * Stand-in for Google Mobile Ads' reward listener (com.google.android.gms.ads.OnUserEarnedRewardListener).
 */

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
