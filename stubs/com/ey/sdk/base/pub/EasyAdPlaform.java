package com.ey.sdk.base.pub;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.plugins.ad.cons.AdType;
import com.ey.sdk.base.reward.RewardControl;

/**
 * Stand-in for the ad SDK: reward ads go through RewardControl; every other format is always
 * ready and plays at once.
 */
public class EasyAdPlaform {
    private static EasyAdPlaform instance;
    private IAdListener listener;

    public static EasyAdPlaform getInstance() {
        if (instance == null) {
            instance = new EasyAdPlaform();
        }
        return instance;
    }

    public void setListener(IAdListener listener) {
        this.listener = listener;
    }

    public IAdListener getListener() {
        return listener;
    }

    public boolean isReady(AdType type) {
        if (type == AdType.Reward) {
            return RewardControl.getInstance().hasReadyAd();
        }
        return true;
    }

    public void show(AdType type, String scene) {
        Log.d("ad show ==================== type:" + type.getAdType() + ", scene:" + scene);
        if (type == AdType.Reward) {
            RewardControl.getInstance().showRewardAd(scene);
            return;
        }
        listener.onAdShow(type.getAdType());
        // Full-screen ads close as soon as they have shown.
        if (type == AdType.Inters || type == AdType.Splash) {
            listener.onAdClose(type.getAdType());
        }
    }

    public void hide(AdType type) {
        Log.d("ad hide ==================== type:" + type.getAdType());
    }
}
