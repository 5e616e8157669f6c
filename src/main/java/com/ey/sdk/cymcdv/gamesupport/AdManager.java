/*
 * Decides whether and when the SDK helper may show ads, and asks it to show them. showInter runs
 * the interstitial through a chain of gates: the app's start-up wait, a graded wait since the last
 * interstitial, and a per-route interval. It then schedules the show after a delay. The interval
 * state is static and shared by every caller. initRemote must run after the remote values are in
 * GameConfig, because it turns those strings into the delay tables that showInter reads.
 * getAdScene wraps each scene and action into the JSON string the helper's show calls take.
 */
package com.ey.sdk.cymcdv.gamesupport;

import android.os.Handler;

import com.ey.sdk.base.common.log.Log;
import com.dalrevex.sdk.cymcdv.helper.HelperInterface;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

/**
 * Static pacing state for interstitial, banner, native and video calls. Every public call first
 * checks adEnabled, and most also require LocalData.popupAdSwitch to be on and
 * GameManager.noAdMode to be off.
 */
public class AdManager {

    /**
     * Captured when the class is first initialized, so the start-up wait in showInter counts from
     * the first use of AdManager.
     */
    private static final long appStartTime = new Date().getTime();
    private static long lastInterTime = 0L;
    /**
     * Seconds to wait after the previous interstitial, indexed by how many have been shown; all
     * zero until initRemote replaces them.
     */
    private static int[] interGradDelays = {0, 0, 0, 0};
    private static int[] backHomeGradDelays = {0, 0};
    /**
     * Seconds between back-home interstitials, chosen by login day in initRemote; zero means no
     * extra wait.
     */
    private static int backHomeInterDelay = 0;
    private static int showInterCount = 0;
    private static long gameInterTime = 0L;
    private static long backHomeInterTime = 0L;
    public static boolean adEnabled = true;

    public static boolean isNativeReady() {
        if(adEnabled == false){
            return false;
        }
        if (LocalData.popupAdSwitch && !GameManager.noAdMode) {
            return HelperInterface.getNativeFlag();
        }
        return false;
    }

    public static void showInter(String hall_scene, String from_action) {
        Log.d("PlatformManager", "showAdInter:" + hall_scene + "::" + from_action);
        if(adEnabled == false){
            return;
        }
        if (!LocalData.popupAdSwitch || GameManager.noAdMode) return;

        long now = new Date().getTime();
        // Users on their first launch wait newUserAppStartInters seconds after start, and
        // returning users wait oldUserAppStartInters seconds.
        if (LocalData.appStartCount <= 1) {
            long intervalNew = now - appStartTime;
            Log.d("PlatformManager", "newUserAppStartInters:" + intervalNew);
            if (intervalNew < GameConfig.newUserAppStartInters * 1000) return;
        } else {
            long intervalOld = now - appStartTime;
            Log.d("PlatformManager", "oldUserAppStartInters:" + intervalOld);
            if (intervalOld < GameConfig.oldUserAppStartInters * 1000) return;
        }
        Log.d("PlatformManager", "intersGrad:" + (now - lastInterTime) + " showIntersCount:" + showInterCount);
        Log.d("PlatformManager", "intersGrad:" + Arrays.toString(interGradDelays));
        // The count is clamped to the last slot, so with {0,30,60} the third and every later
        // interstitial needs 60 s (60000 ms) since the last one.
        if ((now - lastInterTime) < interGradDelays[Math.min(showInterCount, interGradDelays.length - 1)] * 1000L)
            return;
        boolean showInter = false;
        double delaySeconds = GameConfig.intersDelay;
        // Back-home routes are paced only by backHomeInterDelay and keep the global delay; every
        // other action also needs the game interval, the game-start wait and may use the current
        // game's own delay.
        if (from_action.equals("back_home_btn") || from_action.equals("back_home_keyBack") || from_action.equals("top_more_btn")) {
            Log.d("PlatformManager", "backHomeIntersInterval:" + (now - backHomeInterTime));
            if ((now - backHomeInterTime) < backHomeInterDelay * 1000) return;
            showInter = true;
        } else {
            if ((now - gameInterTime) < GameConfig.gameIntersInterval * 1000) return;
            if ((now - GameManager.lastLoadTime) < GameConfig.gameStartIntersTime * 1000)
                return;
            Log.d("PlatformManager", GameManager.currentItem.gameName + ".inters_delay: " + GameManager.currentItem.intersDelay);
            // A positive per-game delay overrides GameConfig.intersDelay, while zero or less keeps
            // the global value.
            if (GameManager.currentItem.intersDelay > 0) {
                delaySeconds = GameManager.currentItem.intersDelay;
            }
        }

        Log.d("PlatformManager", "inters-delay:" + delaySeconds);
        // Fractional seconds survive the conversion: 1.5 becomes 1500 ms.
        int delayMillis = (int) (delaySeconds * 1000);
        Log.d("PlatformManager", "delayMillis:" + delayMillis);

        boolean finalShowInter = showInter;
        // The no-argument Handler posts to the calling thread's Looper, so showInter must be
        // called on a thread that has one, such as the main thread.
        new Handler().postDelayed(() -> {
            // The timestamps and count are updated only if an interstitial is ready when the delay
            // ends, and they record the request time now, not the moment the ad is shown.
            if (HelperInterface.getIntersFlag()) {
                if (finalShowInter) {
                    backHomeInterTime = now;
                } else {
                    gameInterTime = now;
                }
                lastInterTime = now;
                // Advancing the count moves the next showInter to the next entry of
                // interGradDelays.
                showInterCount++;
                HelperInterface.showInters(getAdScene(hall_scene, from_action));
            }
        }, delayMillis);
    }

    public static void init() {

    }


    /**
     * Only adEnabled is checked here, so video still plays when popupAdSwitch is off or noAdMode
     * is on.
     */
    public static void showVideo(String hall_scene, String from_action) {
        if(adEnabled == false){
            return;
        }
        HelperInterface.showVideo(getAdScene(hall_scene, from_action));
    }
    /**
     * Both tables are pipe-separated integers, so "0|30|60" becomes {0,30,60}; any entry that is
     * not an integer makes parseInt throw, and the remaining steps are skipped.
     */
    public static void initRemote() {
        Log.d("PlatformManager", "initRemote");
        String intersGradString = GameConfig.intersGrad;
        String[] intersGradArray = intersGradString.split("\\|");
        interGradDelays = new int[intersGradArray.length];
        for (int i = 0; i < intersGradArray.length; i++) {
            interGradDelays[i] = Integer.parseInt(intersGradArray[i]);
        }
        String backHomeInterGradString = GameConfig.backHomeIntersGradByDay;
        String[] backHomeInterGradArray = backHomeInterGradString.split("\\|");
        backHomeGradDelays = new int[backHomeInterGradArray.length];
        for (int i = 0; i < backHomeInterGradArray.length; i++) {
            backHomeGradDelays[i] = Integer.parseInt(backHomeInterGradArray[i]);
        }
        // Login days past the table end reuse its last value: with "0|20", login day 3 gives 20
        // seconds.
        backHomeInterDelay = backHomeGradDelays[Math.min(LocalManager.loginDay, backHomeGradDelays.length - 1)];

    }

    public static void showBanner() {
        if(adEnabled == false){
            return;
        }
        if (!LocalData.popupAdSwitch || GameManager.noAdMode) return;

        HelperInterface.showBanner();
    }

    /**
     * On success, returns a JSON object holding the action, the scene and the game id looked up
     * from the scene.
     */
    public static String getAdScene(String hall_scene, String from_action) {
        try {
            JSONObject params = new JSONObject();
            params.put("ad_scene", from_action);
            params.put("cur_game_name", hall_scene);
            params.put("game_id", GameManager.getGameId(hall_scene));

            return params.toString();
        } catch (Exception e) {
            Log.e("PlatformManager", "getAdScene:" + hall_scene + " From_action:" + from_action + " Exception:" + e);
            ReportManager.reportError("PlatformManager", "getAdScene", e.toString());
            // The fallback is a plain joined string, for example "hall" and "back_home_btn" give
            // "hall_back_home_btn".
            return hall_scene + "_" + from_action;
        }
    }
    public static void showNativeAd(String hall_scene, String from_action) {
        if(adEnabled == false){
            return;
        }
        if (!LocalData.popupAdSwitch || GameManager.noAdMode) return;
        HelperInterface.showNativeAd(getAdScene(hall_scene, from_action));
    }
    public static boolean isVideoReady() {
        if(adEnabled == false){
            return false;
        }
        return HelperInterface.getVideoFlag();
    }
}
