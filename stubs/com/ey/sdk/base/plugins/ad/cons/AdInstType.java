package com.ey.sdk.base.plugins.ad.cons;

/**
 * Stand-in for the ad SDK's ad instance types.
 */
public enum AdInstType {
    Reward
}
