package com.ey.sdk.base.listener;

/**
 * Stand-in for the ad SDK's ad event listener.
 */
public interface IAdListener {
    void onAdShow(String adType);

    void onAdReady(String adType);

    void onAdFailed(String adType, String msg);

    void onAdClick(String adType);

    void onAdClose(String adType);

    void onAdReward(String adType);
}
