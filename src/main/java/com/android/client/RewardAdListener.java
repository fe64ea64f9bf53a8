/*
 * Callbacks for a closed reward video and for a granted or refused reward id.
 */
package com.android.client;

public interface RewardAdListener {
    void onVideoAdClosed();

    void onReceiveReward(boolean success, int rewardId);
}
