/*
 * Chooses, counts and preloads reward ads, taking them from the reward list of AdPlatform, with
 * FallbackAds as a second source. shouldShowReward lets the game offer a reward ad only while a
 * stored counter stays below the configured limit, and each allowed offer raises that counter.
 * hasReadyAd reports readiness, schedules reloads for ads that ask for one and starts the idle
 * loader. That loader takes one queued ad from pendingAds every 3 seconds and loads it.
 * showRewardAd picks an ad by list order, or by highest revenue when bidding is on, and shows it
 * under the caller's position id.
 */
package com.ey.sdk.base.reward;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.service.SDKManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RewardControl {

    /**
     * 视频奖励播放的配置次：默认0
     */
    public int rewardShowUser = 0;

    /**
     * 已启用奖励广告的次数，持久化保存
     */
    public int numRewardFlag;

    /**
     * 是否已经开始空闲管理加载广告
     */
    public boolean scheduled = false;

    /**
     * Ads waiting for an idle load; it starts as the whole reward list, enqueueAd refills it, and
     * changes are made while holding its own lock.
     */
    public final Deque<AdItem> pendingAds = new ArrayDeque<>();
    /**
     * Field initialisers run before the constructor body, so the constructor can copy this list
     * into pendingAds.
     */
    public final List<AdItem> rewardAds = AdPlatform.getInstance().getAds(AdInstType.Reward);

    /**
     * Two threads, though only the idle loader task is scheduled on it here.
     */
    public final ScheduledExecutorService scheduler;

    public static volatile RewardControl instance;

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to other
     * threads.
     */
    public static RewardControl getInstance() {
        if (instance == null) {
            synchronized (RewardControl.class) {
                if (instance == null) {
                    instance = new RewardControl();
                }
            }
        }
        return instance;
    }

    public RewardControl() {
        pendingAds.addAll(rewardAds);

        scheduler = Executors.newScheduledThreadPool(2);

        // Read back from storage so the count of allowed offers carries across launches.
        numRewardFlag = StoreUtils.getInt(SDKManager.getInstance().getMainActivity(), "NUM_REWARD_FLAG", 0);
        Log.d("reward control init ==================== size:" + rewardAds.size());
    }

    public void parseRewardConfig(JSONObject data, JSONObject jsonObject) {
        try {
            Iterator<String> it = data.keys();
            while (it.hasNext()) {
                String key = it.next();

                // Matches any key containing this text, not only an exact key; if several match,
                // the last one iterated sets rewardShowUser, and a non-numeric value gives 0.
                if (key.contains("num_rewardshow_user")) {
                    rewardShowUser = data.optInt(key);
                    // The matching raw value is also copied into the caller's jsonObject.
                    jsonObject.put(key, data.getString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 选择要展示的奖励广告
     *
     * @return 可用的广告，没有则为 null
     */
    public final AdItem selectRewardAd() {
        AdItem item = null;

        if (!AdPlatform.getInstance().isBiddingEnabled()) {
            // Without bidding, list order is priority: the first ready ad wins, and FallbackAds is
            // asked only if none is ready.
            for (int i = 0; i < rewardAds.size(); i++) {
                AdItem ad = rewardAds.get(i);
                if (ad.isReady()) {
                    item = ad;

                    Log.d("reward select ==================== index:" + i + ", posId:" + ad.getPosId());
                    break;
                }
            }

            if (item == null) {
                item = FallbackAds.getInstance().selectAd();
            }

        } else { // 取最高价来展示
            // Starting at -1 lets a ready ad with revenue 0 still win; on equal revenue the
            // earlier ad stays because the comparison is strict.
            double maxRevenue = -1;
            for (int i = 0; i < rewardAds.size(); i++) {
                AdItem ad = rewardAds.get(i);
                Log.i("reward bidding ad ==================== revenue:" + String.format("%.10f", ad.getRevenue()) + ", posId:" + ad.getPosId() + ", type:" + ad.getType() + ", channel:" + ad.getChannel());
                if (ad.isReady()) {
                    if (ad.getRevenue() > maxRevenue) {
                        maxRevenue = ad.getRevenue();
                        item = ad;
                    }
                }
            }

            // 如果备用平台最高
            AdItem fallbackAdItem = FallbackAds.getInstance().selectAd();
            // The fallback must beat the best revenue strictly; with no ready list ad the bound is
            // still -1, so a fallback ad with revenue 0 or more is chosen.
            if (fallbackAdItem != null && fallbackAdItem.getRevenue() > maxRevenue) {
                item = fallbackAdItem;
            }
        }

        return item;
    }

    /**
     * 是否展示奖励广告, 游戏选择是否看广告
     *
     * @return boolean
     */
    public boolean shouldShowReward() {
        boolean enableRewardAd;
        Log.d("reward enable ================================ begin");
        Log.d("reward handler numRewardFlag: " + numRewardFlag + ";numRewardShowUser: " + rewardShowUser);
        // Example: with rewardShowUser 3 and a stored count of 0, the first three calls return
        // true and store 1, 2 and 3, and later calls return false; with limit 0 and count 0 it
        // returns false.
        if (numRewardFlag < rewardShowUser) {
            incrementRewardFlag();
            enableRewardAd = true;
        } else {
            Log.d("reward enable ================================ true");
            enableRewardAd = false;
        }

        return enableRewardAd;
    }

    public boolean hasReadyAd() {
        // The first call starts the idle loader, which then keeps running until shutdown.
        if (!scheduled) {
            startIdleLoader();
        }

        boolean ready = false;
        for (int i = 0; i < rewardAds.size(); i++) {
            AdItem ad = rewardAds.get(i);

            if (ad.isReady()) {
                ready = true;
            } else if (ad.shouldReload()) { // 没有准备好，延迟重新加载
                // Reloads are staggered by position: index 0 waits 2000 ms and index 3 waits 2300
                // ms.
                long delay = 100L * i + 2000L;
                ad.loadDelayed(delay, true);
            }
        }

        // The loop checks every list ad even after one is ready, so each ad that asks for a reload
        // gets one.
        return ready || FallbackAds.getInstance().hasReadyAd();
    }

    /**
     * 空闲/后台加载
     */
    public final void loadIdleAd() {
        Log.d("idle reward ============================== load size:" + pendingAds.size());

        if (pendingAds.isEmpty()) {
            return;
        }

        AdItem ad;
        synchronized (pendingAds) {
            // Only the removal is locked; the load itself runs outside the lock.
            ad = pendingAds.pollFirst();
        }
        if (ad != null) {
            ad.load();
        }
    }

    public void shutdown(){
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
            try {
                // Waits at most one second for a running task before forcing termination; an
                // interrupt also forces it and restores the thread's interrupt flag.
                if (!scheduler.awaitTermination(1, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                }
            } catch (InterruptedException e) {
                scheduler.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * 启动定时任务在空闲时加载广告
     */
    public void startIdleLoader() {
        // A shut-down executor cannot be restarted, so the loader is not started again after
        // shutdown.
        if (scheduled || scheduler.isShutdown()) {
            return;
        }

        scheduled = true;
        // With a fixed delay, the first run comes 3000 ms after start and each later one 3000 ms
        // after the previous run ends; exceptions are caught because an uncaught one would stop
        // all later runs.
        scheduler.scheduleWithFixedDelay(() -> {
            try {
                if (pendingAds.isEmpty()) {
                    return;
                }

                loadIdleAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 3000, 3000, TimeUnit.MILLISECONDS);
    }

    public final void incrementRewardFlag() {
        this.numRewardFlag++;
        // Saved on every increment so the count survives a restart.
        StoreUtils.putInt(SDKManager.getInstance().getMainActivity(), "NUM_REWARD_FLAG", this.numRewardFlag);
    }

    public void enqueueAd(AdItem adItem, boolean offer) {
        synchronized (pendingAds) {
            // An ad already queued is not added twice; offer true appends it at the tail, and
            // false puts it at the head so loadIdleAd takes it next.
            if (!pendingAds.contains(adItem)) {
                if (offer) {
                    pendingAds.addLast(adItem);
                } else {
                    pendingAds.addFirst(adItem);
                }
            }
        }
    }

    /**
     *
     * 这里使用传入的posId而不是使用广告平台内部的posId
     */
    public void showRewardAd(String posId) {

        AdItem adItem = selectRewardAd();
        // With no ad available, nothing is shown and the call just returns.
        if (adItem != null) {
            //如果不是激励广告,那么在即将播放时切为激励广告
            if (!adItem.getType().equals(AdInstType.Reward)) {
                // An ad of another type is marked as turned to reward before it shows, and
                // AdRouter is told about the switch.
                adItem.setTurnedToReward(true);

                Log.d("reward turn ==================== type:" + adItem.getType() + ", posId:" + adItem.getPosId());

                AdRouter.getInstance().onRewardTurn();
            }

            adItem.setShowPosId(posId);
            adItem.show();
        }
    }
}
