package com.ey.sdk.base.reward;

/**
 * Stand-in for the ad SDK's fallback ads: there are none.
 */
public class FallbackAds {
    private static FallbackAds instance;

    public static FallbackAds getInstance() {
        if (instance == null) {
            instance = new FallbackAds();
        }
        return instance;
    }

    public AdItem selectAd() {
        return null;
    }

    public boolean hasReadyAd() {
        return false;
    }
}
