/*
 * One lazily created shared instance.
 */
package com.ey.sdk.base.reward;

import com.ey.sdk.base.common.log.Log;

/**
 * Stand-in for the ad SDK's router: only logs.
 */
public class AdRouter {
    private static AdRouter instance;

    public static AdRouter getInstance() {
        if (instance == null) {
            instance = new AdRouter();
        }
        return instance;
    }

    public void onRewardTurn() {
        Log.d("ad router ==================== reward turn");
    }
}
