/*
 * Runs the app's own duties through Hall: a first start behind the integrity check, the back key
 * from game to hall to exit, the game view's buttons, pause and resume reaching the page, and the
 * splash holding back an interstitial. The tests check the page URL, the events the page received,
 * logged and tracked lines, and toasts.
 */
package com.example.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ey.sdk.cymcdv.gamesupport.GameManager;
import com.ey.sdk.cymcdv.gamesupport.LocalData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's own jobs under its host: start, back key, game view buttons, lifecycle, splash.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The hall page's URL; each return to the hall is checked by the page loading exactly this.
     */
    private static final String HALL = "https://localhost/index.html";

    @Rule
    public final Hall hall = new Hall();

    @Test
    public void startRunsBehindTheIntegrityCheckAndLoadsTheHall() throws Exception {
        // The remote config names version r7, which must come back as the remote_version user
        // property.
        hall.setting("easy.remote.config", "{\"remoteConfig\":\"{\\\"VERSION\\\":\\\"r7\\\"}\"}");
        hall.start();
        assertEquals("System.exit(0)", hall.exitAsked.getMessage());
        // Hall runs the rest of onCreate after the exit is caught, so the error report, a start
        // count of 1 and the three loaded games must all be in place.
        assertEquals(1, hall.tracked("event:game_error data:{\"err_file\":\"ReportManager\",\"error\":\"com.daldazo.makeUpCollection\",\"err_line\":0,\"err_msg\":\"down:\"}"));
        assertEquals(1, LocalData.appStartCount);
        assertEquals(3, GameManager.getGameItems().size());
        // the bundled config first, then the stand-in's answer
        assertEquals(1, hall.logged("initLocalData:{"));
        assertEquals(1, hall.tracked("trackUserSet data:{\"remote_version\":\"r7\"}"));
        assertEquals(1, hall.logged("sendCallback ========================= name:OnProductResult,data:false"));
        assertEquals(HALL, hall.pageUrl());
        View splash = hall.splash();
        // Four seconds on, the splash has scaled to 1.25 on both axes.
        hall.waitSeconds(4);
        assertEquals(1.25f, splash.getScaleX(), 0.001f);
        assertEquals(1.25f, splash.getScaleY(), 0.001f);
    }

    @Test
    public void backKeyGoesToTheHallThenShowsTheExitPanelOrExits() throws Exception {
        hall.start();
        hall.call("showGameView", "[\"Puzzle\",\"icon\"]");
        hall.back();
        assertEquals(HALL, hall.pageUrl());
        assertEquals(1, hall.tracked("\"game_action\":\"game_end\""));
        hall.call("webInit", "[\"hall\",\"portrait\"]");
        // In the hall, back with the panel enabled only sends the page showKeyBackPanel.
        GameManager.keyBackPanelEnabled = true;
        hall.back();
        assertEquals(1, hall.events("showKeyBackPanel").size());

        GameManager.keyBackPanelEnabled = false;
        hall.call("exitGameCall", "[]");
        // With the panel off, back leads to System.exit, which Hall's security manager turns into
        // a SecurityException found in the thrown chain; exitGameCall's answer "[]" reaches the
        // page only at the next poll.
        assertEquals("System.exit(0)", Hall.exitIn(assertThrows(RuntimeException.class, hall::back)).getMessage());
        hall.idle();
        assertTrue(hall.received.contains("[]"));
    }

    @Test
    public void gameViewButtonsGoBackToTheHallAndBuyNoAds() throws Exception {
        hall.start();
        hall.call("showGameView", "[\"Makeup\",\"icon\"]");
        hall.click("back_hall_button");
        assertEquals(HALL, hall.pageUrl());
        assertEquals(1, hall.tracked("\"from_action\":\"back_home_btn\""));

        hall.call("showGameView", "[\"Makeup\",\"icon\"]");
        hall.click("ads_button");
        // The no-ads button tracks its action and starts the no_popup_ad purchase, which with no
        // product loaded ends in the failure toast.
        assertEquals(1, hall.tracked("event:ue data:{\"scene\":\"Makeup\",\"ue_action\":\"top_no_ads_btn\"}"));
        assertEquals(1, hall.logged("pay:iap.no_popup_ad"));
        assertEquals("Failed to get product.", ShadowToast.getTextOfLatestToast());

        // More games with no other game to pick stays in this one
        GameManager.getGameItems().removeIf(game -> !game.res.equals("Makeup"));
        hall.click("more_game_button");
        assertEquals("https://localhost/pack/Makeup/index.html?gameName=Makeup", hall.pageUrl());
        assertEquals(0, hall.tracked("top_more_btn"));
        // After a random start from the game view, back still returns to the hall.
        hall.call("showGameView", "[\"start_random_game\",\"random\"]");
        hall.back();
        assertEquals(HALL, hall.pageUrl());
    }

    @Test
    public void lifecycleReachesThePageAndDestroyReportsTheGameEnd() throws Exception {
        hall.start();
        hall.call("showGameView", "[\"Dressup\",\"icon\"]");
        hall.call("webInit", "[\"Dressup\",\"landscape\"]");
        // idle after each step polls the page, so the pause and resume events each arrive once.
        hall.controller.pause();
        hall.idle();
        hall.controller.resume();
        hall.idle();
        assertEquals(1, hall.events("pauseGame").size());
        assertEquals(1, hall.events("resumeGame").size());
        // Destroying the activity tracks the game end with a time and a from_action of
        // apptivity_ondestroy.
        hall.controller.pause().stop().destroy();
        assertEquals(1, hall.tracked("\"game_action\":\"game_end\",\"time\""));
        assertEquals(1, hall.tracked("\"from_action\":\"apptivity_ondestroy\""));
    }

    @Test
    public void hiddenSplashPlaysThePendingInterstitial() throws Exception {
        hall.start();
        // a second hide while the first still fades
        MainActivity.hideSplash();
        MainActivity.hideSplash();
        // After a second, both hides have left the splash gone.
        hall.waitSeconds(1);
        assertEquals(View.GONE, hall.splash().getVisibility());
        hall.call("showGameView", "[\"Puzzle\",\"icon\"]");
        hall.click("back_hall_button");
        // The game's back button stores back_home_btn as pending; the hall's webInit then plays it
        // while the splash stays hidden, and afterwards clears it to empty.
        assertEquals("back_home_btn", GameManager.pendingInterstitialAction);
        hall.call("webInit", "[\"hall\",\"portrait\"]");
        View splash = hall.splash();
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals("[{\"eventType\":\"onAdShow\",\"adType\":\"inters\"}, {\"eventType\":\"onAdClose\",\"adType\":\"inters\"}]",
                hall.events("OnAdResult").toString());
        assertEquals(1, hall.logged("type:inters, scene:{\"ad_scene\":\"back_home_btn\",\"cur_game_name\":\"Puzzle\""));
        assertEquals("", GameManager.pendingInterstitialAction);
    }
}
