/*
 * Values carry strings passed to listeners.
 */
package com.ey.sdk.base.plugins.ad.cons;

/**
 * Stand-in for the ad SDK's ad formats.
 */
public enum AdType {
    Banner("banner"),
    Inters("inters"),
    Native("native"),
    Reward("reward"),
    Splash("splash"),
    Template("template");

    private final String adType;

    AdType(String adType) {
        this.adType = adType;
    }

    public String getAdType() {
        return adType;
    }
}
