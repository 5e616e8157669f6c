/*
 * Ready flips to true on load, possibly after a main-looper delay whose offer flag is ignored;
 * show clears it, fires show, reward and close on the ad listener in that order, then requeues
 * itself.
 */
package com.ey.sdk.base.reward;

import android.os.Handler;
import android.os.Looper;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.ad.cons.AdType;
import com.ey.sdk.base.pub.EasyAdPlaform;

/**
 * Stand-in for one ad unit of the ad SDK: not ready until loaded, and played at once when shown.
 */
public class AdItem {
    private final String posId;
    private final AdInstType type;
    private final String channel;
    private final double revenue;
    private volatile boolean ready = false;
    private String showPosId;
    private boolean turnedToReward = false;

    public AdItem(String posId, AdInstType type, String channel, double revenue) {
        this.posId = posId;
        this.type = type;
        this.channel = channel;
        this.revenue = revenue;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean shouldReload() {
        return !ready;
    }

    public void load() {
        ready = true;
        Log.d("ad loaded ==================== posId:" + posId);
    }

    public void loadDelayed(long delay, boolean offer) {
        new Handler(Looper.getMainLooper()).postDelayed(this::load, delay);
    }

    /**
     * Plays the ad through to its reward, then goes back to RewardControl's queue to load again.
     */
    public void show() {
        Log.d("ad show ==================== posId:" + posId + ", showPosId:" + showPosId + ", turned:" + turnedToReward);
        ready = false;
        IAdListener listener = EasyAdPlaform.getInstance().getListener();
        String adType = AdType.Reward.getAdType();
        listener.onAdShow(adType);
        listener.onAdReward(adType);
        listener.onAdClose(adType);
        RewardControl.getInstance().enqueueAd(this, true);
    }

    public String getPosId() {
        return posId;
    }

    public AdInstType getType() {
        return type;
    }

    public String getChannel() {
        return channel;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setShowPosId(String showPosId) {
        this.showPosId = showPosId;
    }

    public void setTurnedToReward(boolean turnedToReward) {
        this.turnedToReward = turnedToReward;
    }
}
