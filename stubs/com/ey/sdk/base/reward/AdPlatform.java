package com.ey.sdk.base.reward;

import com.ey.sdk.base.plugins.ad.cons.AdInstType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's ad network list: two reward ad units, no bidding.
 */
public class AdPlatform {
    private static AdPlatform instance;

    public static AdPlatform getInstance() {
        if (instance == null) {
            instance = new AdPlatform();
        }
        return instance;
    }

    public List<AdItem> getAds(AdInstType type) {
        List<AdItem> ads = new ArrayList<>();
        ads.add(new AdItem("reward_0", type, "admob", 0.02));
        ads.add(new AdItem("reward_1", type, "admob", 0.01));
        return ads;
    }

    public boolean isBiddingEnabled() {
        return false;
    }
}
