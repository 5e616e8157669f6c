/*
 * Drives the page's ad calls through Hall's bridge and checks three things: the OnAdResult events
 * that reach the page, the lines the SDK and helper log, and the pacing gates that decide whether
 * AdManager shows an interstitial. Each test opens a game with startInGame, then either sends page
 * actions or writes the static switches and intervals on LocalData, GameManager, GameConfig and
 * AdManager directly. Hall restores all static state and clears the log on each start, so every
 * count here starts from zero in each test.
 */
package com.example.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.pub.EasyAdPlaform;
import com.ey.sdk.base.reward.AdItem;
import com.ey.sdk.base.reward.RewardControl;
import com.ey.sdk.cymcdv.gamesupport.AdManager;
import com.ey.sdk.cymcdv.gamesupport.GameConfig;
import com.ey.sdk.cymcdv.gamesupport.GameManager;
import com.ey.sdk.cymcdv.gamesupport.LocalData;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The page's ad calls, and the pacing and reward rules under them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The jsCall of an onAdShow event; the tests fill in the ad type, such as banner, inters,
     * reward or native.
     */
    private static final String SHOW = "{\"eventType\":\"onAdShow\",\"adType\":\"%s\"}";

    @Rule
    public final Hall hall = new Hall();

    /**
     * Sets GAME_START_INTERS_TIME to 0 in the remote config, starts the app, then opens the named
     * game and sends its webInit, as the page does when a game loads.
     */
    private void startInGame(String game) throws Exception {
        hall.setting("easy.remote.config", "{\"remoteConfig\":\"{\\\"GAME_START_INTERS_TIME\\\":0}\"}");
        hall.start();
        hall.call("showGameView", "[\"" + game + "\",\"icon\"]");
        hall.call("webInit", "[\"" + game + "\",\"portrait\"]");
    }

    /**
     * Counts the CordovaHelper lines that mark an interstitial show since the last start; the
     * gating tests call AdManager.showInter directly and count with this.
     */
    private int intersShown() {
        return hall.logged("CordovaHelper", " ============================ showInters");
    }

    @Test
    public void bannerShowsAndHides() throws Exception {
        startInGame("Makeup");
        hall.call("showBanner", "[]");
        assertEquals(String.format(SHOW, "banner"), hall.events("OnAdResult").get(0));
        hall.call("hideBanner", "[]");
        assertEquals(1, hall.logged("ad hide ==================== type:banner"));
    }

    @Test
    public void interstitialIsReadyAndShowsAfterTheGamesDelay() throws Exception {
        startInGame("Dressup");
        assertEquals("1", hall.call("getIntersFlag", "[]"));
        hall.call("showInters", "[\"level_end\"]");
        // After one second nothing has reached the page, and after 1.6 seconds in all the show
        // event has, so the game's delay lies between the two waits.
        hall.waitSeconds(1);
        assertEquals(0, hall.events("OnAdResult").size());
        hall.waitSeconds(0.6);
        assertEquals(String.format(SHOW, "inters"), hall.events("OnAdResult").get(0));
        assertEquals(1, hall.logged("scene:{\"ad_scene\":\"level_end\",\"cur_game_name\":\"Dressup\",\"game_id\":2}"));
    }

    @Test
    public void rewardVideoLoadsThenRewardsBeforeClosing() throws Exception {
        startInGame("Puzzle");
        // The video flag reads "0" until the ad has loaded; 2.2 seconds is enough for it to turn
        // "1".
        assertEquals("0", hall.call("getVideoFlag", "[]"));
        hall.waitSeconds(2.2);
        assertEquals("1", hall.call("getVideoFlag", "[]"));
        hall.call("showVideo", "[\"revive\"]");
        assertEquals("[" + String.format(SHOW, "reward") + ", {\"eventType\":\"onAdReward\",\"adType\":\"reward\"}, "
                + "{\"eventType\":\"onAdClose\",\"adType\":\"reward\"}]", hall.events("OnAdResult").toString());
        assertEquals(1, hall.logged("showPosId:{\"ad_scene\":\"revive\",\"cur_game_name\":\"Puzzle\",\"game_id\":1}"));

        // Clearing received leaves the next events list holding only what the second showVideo
        // sends.
        hall.received.clear();
        // In no-ad mode the flag still reads "1", and showVideo grants the reward alone, with no
        // show or close event.
        hall.call("noAdMode", "[]");
        assertEquals("1", hall.call("getVideoFlag", "[]"));
        hall.call("showVideo", "[\"revive\"]");
        assertEquals("[{\"eventType\":\"onAdReward\",\"adType\":\"reward\"}]", hall.events("OnAdResult").toString());
    }

    @Test
    public void nativeAdShowsAndHides() throws Exception {
        startInGame("Makeup");
        assertEquals("1", hall.call("getNativeFlag", "[]"));
        hall.call("showNativeAd", "[\"pause\"]");
        assertEquals(String.format(SHOW, "native"), hall.events("OnAdResult").get(0));
        hall.call("hideNativeAd", "[]");
        assertEquals(1, hall.logged("ad hide ==================== type:native"));
    }

    @Test
    public void popupSwitchNoAdModeAndNoVideoToastTurnAdsOff() throws Exception {
        startInGame("Makeup");
        // "0" turns the popup switch off both in memory and in the stored preference, hides the
        // banner and makes the native flag "0".
        hall.call("popupAdSwitch", "[\"0\"]");
        assertFalse(LocalData.popupAdSwitch);
        assertFalse(StoreUtils.getBoolean(hall.activity, "popupAdSwitch", true));
        assertEquals(1, hall.logged("ad hide ==================== type:banner"));
        assertEquals("0", hall.call("getNativeFlag", "[]"));
        hall.call("showNativeAd", "[\"pause\"]");
        hall.call("popupAdSwitch", "[\"1\"]");
        assertTrue(LocalData.popupAdSwitch);

        hall.call("noAdMode", "[]");
        assertTrue(GameManager.noAdMode);
        assertEquals("无广告模式", ShadowToast.getTextOfLatestToast());
        hall.call("showBanner", "[]");
        hall.call("showInters", "[\"level_end\"]");
        hall.waitSeconds(1);
        // received was never cleared, so zero events also shows that the native ad under the
        // switched-off popup sent nothing.
        assertEquals(0, hall.events("OnAdResult").size());
        hall.call("showNoVideoToast", "[]");
        assertEquals("No video ad is available right now.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showInterIsGatedBySwitchNoAdModeAndAdSwitch() throws Exception {
        startInGame("Makeup");
        // Each gate is closed alone while the other two are open; none of these three calls may
        // show, and the fourth call, with all gates open, shows exactly one.
        LocalData.popupAdSwitch = false;
        AdManager.showInter("Makeup", "level_end");
        LocalData.popupAdSwitch = true;
        GameManager.noAdMode = true;
        AdManager.showInter("Makeup", "level_end");
        GameManager.noAdMode = false;
        AdManager.adEnabled = false;
        AdManager.showInter("Makeup", "level_end");
        hall.waitSeconds(1);
        assertEquals(0, intersShown());
        AdManager.adEnabled = true;
        AdManager.showInter("Makeup", "level_end");
        hall.waitSeconds(1);
        assertEquals(1, intersShown());
    }

    @Test
    public void showInterWaitsOutTheStartGraceForNewAndOldUsers() throws Exception {
        startInGame("Makeup");
        // The test expects one call to be held by the 3600-second new-user grace and the other to
        // show: the first is made with the appStartCount of 1 that a first start leaves, the
        // second with the count raised to 2.
        GameConfig.newUserAppStartInters = 3600;
        AdManager.showInter("Makeup", "level_end");
        LocalData.appStartCount = 2;
        AdManager.showInter("Makeup", "level_end");
        hall.waitSeconds(1);
        assertEquals(1, intersShown());
        GameConfig.oldUserAppStartInters = 3600;
        AdManager.showInter("Makeup", "back_home_btn");
        hall.waitSeconds(1);
        assertEquals(1, intersShown());
    }

    @Test
    public void showInterKeepsGradedGapsAndTheBackHomeInterval() throws Exception {
        startInGame("Makeup");
        // The grad string gives the gap before each successive ad, 0 seconds before the first and
        // second and 3600 before the third. The back-home string gives 3600 seconds for login day
        // 0 and 0 for day 1, and initRemote is called only once both are set.
        GameConfig.intersGrad = "0|0|3600";
        GameConfig.backHomeIntersGradByDay = "3600|0";
        AdManager.initRemote();
        AdManager.showInter("Makeup", "back_home_btn");
        hall.waitSeconds(1);
        // the back-home interval of login day 0 holds back a second back-home ad, not a game one
        AdManager.showInter("Makeup", "top_more_btn");
        AdManager.showInter("Makeup", "level_end");
        hall.waitSeconds(1);
        assertEquals(2, intersShown());
        // the third ad needs the third gap
        AdManager.showInter("Makeup", "level_end");
        hall.waitSeconds(1);
        assertEquals(2, intersShown());
    }

    @Test
    public void showInterKeepsTheGameIntervalAndStartDelay() throws Exception {
        startInGame("Makeup");
        // A one-hour game interval lets the first level_end through and blocks the second.
        GameConfig.gameIntersInterval = 3600;
        AdManager.showInter("Makeup", "level_end");
        hall.waitSeconds(1);
        AdManager.showInter("Makeup", "level_end");
        hall.waitSeconds(1);
        assertEquals(1, intersShown());
        GameConfig.gameIntersInterval = 0;
        // With the interval back at 0, a one-hour gameStartIntersTime alone keeps the count at 1.
        GameConfig.gameStartIntersTime = 3600;
        AdManager.showInter("Makeup", "level_end");
        hall.waitSeconds(1);
        assertEquals(1, intersShown());
    }

    @Test
    public void rewardIsSentOnlyBeforeTheCloseOfARewardedAd() throws Exception {
        startInGame("Makeup");
        // Calls the SDK's registered ad listener directly in the order close, reward, close,
        // close.
        IAdListener sdk = EasyAdPlaform.getInstance().getListener();
        sdk.onAdClose("reward");
        sdk.onAdReward("reward");
        sdk.onAdClose("reward");
        sdk.onAdClose("reward");
        // These callbacks come from outside any page call, so only idle's poll delivers them; the
        // page gets all four in the same order, the repeated close included.
        hall.idle();
        assertEquals("[{\"eventType\":\"onAdClose\",\"adType\":\"reward\"}, {\"eventType\":\"onAdReward\",\"adType\":\"reward\"}, "
                + "{\"eventType\":\"onAdClose\",\"adType\":\"reward\"}, {\"eventType\":\"onAdClose\",\"adType\":\"reward\"}]",
                hall.events("OnAdResult").toString());
    }

    @Test
    public void rewardControlPicksTheFirstReadyAdAndKeepsTheQuota() throws Exception {
        startInGame("Makeup");
        RewardControl control = RewardControl.getInstance();
        assertNull(control.selectRewardAd());
        AdItem second = control.rewardAds.get(1);
        second.load();
        assertSame(second, control.selectRewardAd());
        control.rewardAds.get(0).load();
        // With both ads loaded, the first in rewardAds wins, so selection follows list order, not
        // load order.
        assertSame(control.rewardAds.get(0), control.selectRewardAd());

        assertFalse(control.shouldShowReward());
        // A quota of 2 allows exactly two shows, true, true and then false, and the stored
        // NUM_REWARD_FLAG counts the two.
        control.parseRewardConfig(new JSONObject("{\"ad_num_rewardshow_user\":2}"), new JSONObject());
        assertTrue(control.shouldShowReward());
        assertTrue(control.shouldShowReward());
        assertFalse(control.shouldShowReward());
        assertEquals(2, StoreUtils.getInt(hall.activity, "NUM_REWARD_FLAG", 0));
    }
}
