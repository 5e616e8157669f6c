/*
 * Checks billing and remote config through page calls and through the SDK's static state. Settings
 * given with hall.setting before hall.start shape that launch. Fields of AdManager, GameConfig,
 * GameManager and LocalData then show what was applied. Calling hall.start again in one test plays
 * another launch on the same kept data; LocalData.appStartCount reaches 3 after three starts. The
 * launch test uses this to see which parts of the first remote answer stick.
 */
package com.example.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalrevex.sdk.cymcdv.helper.HelperInterface;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.pub.EasyPlatform;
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
 * The page's billing and remote config calls, and the launch rules under them.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * One product, the no-ads item, given as the products setting. getProductInfo is expected to
     * answer this exact string back.
     */
    private static final String NO_ADS = "[{\"id\":\"iap.no_popup_ad\",\"name\":\"No ads\",\"desc\":\"Removes ads\","
            + "\"type\":1,\"price\":\"$1.99\",\"priceCurrencyCode\":\"USD\"}]";

    @Rule
    public final Hall hall = new Hall();

    @Test
    public void productsShowTheNoAdsButtonAndPaymentsAnswerThePage() throws Exception {
        hall.setting("easy.products", NO_ADS);
        hall.start();
        hall.call("showGameView", "[\"Makeup\",\"icon\"]");
        hall.call("webInit", "[\"Makeup\",\"portrait\"]");
        // With the no-ads product on offer, the ads button shows on the game page.
        View adsButton = hall.activity.findViewById(R.id.ads_button);
        assertEquals(View.VISIBLE, adsButton.getVisibility());

        hall.call("reqProductInfo", "[]");
        assertEquals("[true]", hall.events("OnProductResult").toString());
        assertEquals(NO_ADS, hall.call("getProductInfo", "[]"));
        hall.call("reqPaySubInfo", "[]");
        // There are no subscriptions: the request answers false and the list is an empty array.
        assertEquals("[false]", hall.events("OnSubResult").toString());
        assertEquals("[]", hall.call("getAllPaySubInfo", "[]"));

        // Before setPaid(true) the purchase fails with state false and code 3, toasts the failure
        // and keeps popup ads on.
        hall.call("buyProps", "[\"{\\\"productId\\\":\\\"iap.no_popup_ad\\\"}\"]");
        JSONObject failed = new JSONObject(hall.events("OnPaySuc").get(0));
        assertFalse(failed.getBoolean("state"));
        assertEquals(3, failed.getInt("code"));
        assertEquals("Failed to get product.", ShadowToast.getTextOfLatestToast());
        assertTrue(LocalData.popupAdSwitch);

        // After setPaid(true) the same purchase succeeds with a token. It turns popupAdSwitch off,
        // hides the ads button and toasts the removal.
        EasyPlatform.getInstance().setPaid(true);
        hall.call("buyProps", "[\"{\\\"productId\\\":\\\"iap.no_popup_ad\\\"}\"]");
        JSONObject paid = new JSONObject(hall.events("OnPaySuc").get(1));
        assertTrue(paid.getBoolean("state"));
        assertFalse(paid.getString("token").isEmpty());
        assertFalse(LocalData.popupAdSwitch);
        assertEquals(View.GONE, adsButton.getVisibility());
        assertEquals("The purchase is successful,\n and the advertisement is permanently removed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remoteConfigDropsPromoteKeysAndAppliesSwitchGamesAndTunables() throws Exception {
        // The remote answer holds AdSwitch, a plain key, three promote keys, tunables as a JSON
        // string under remoteConfig, and a gameList. In that list the Puzzle entry renames and
        // resorts the game, and the unknown res Nope adds nothing, so there are still 3 games.
        hall.setting("easy.remote.config", "{\"AdSwitch\":false,\"color\":\"blue\",\"promote_data\":\"p\","
                + "\"Direct_sold_control\":\"c\",\"Direct_sold_resources\":\"r\",\"remoteConfig\":\"{\\\"INTERS_GRAD\\\":\\\"0|30\\\"}\","
                + "\"gameList\":[{\"res\":\"Puzzle\",\"name\":\"Jigsaw\",\"sort\":5,\"inters_delay\":2},{\"res\":\"Nope\"}]}");
        hall.start();
        assertFalse(AdManager.adEnabled);
        assertEquals("0|30", GameConfig.intersGrad);
        assertEquals("Jigsaw", GameManager.getGameItem("Puzzle").gameName);
        assertEquals(5, GameManager.getGameItem("Puzzle").sort);
        assertEquals(2, GameManager.getGameItem("Puzzle").intersDelay, 0);
        assertEquals(3, GameManager.getGameItems().size());

        hall.call("webInit", "[\"hall\",\"portrait\"]");
        hall.call("reqRemoteConfig", "[]");
        // The page gets the config without the three promote keys. getAllRemoteConfig answers that
        // same object, and a missing key answers "".
        JSONObject kept = new JSONObject(hall.events("OnRemoteResult").get(0));
        assertEquals("blue", kept.getString("color"));
        assertFalse(kept.has("promote_data") || kept.has("Direct_sold_control") || kept.has("Direct_sold_resources"));
        assertEquals(kept.toString(), hall.call("getAllRemoteConfig", "[]"));
        assertEquals("blue", hall.call("getRemoteConfig", "[\"color\"]"));
        assertEquals("", hall.call("getRemoteConfig", "[\"size\"]"));
    }

    @Test
    public void laterLaunchesKeepTheFirstRemoteTunablesButFollowTheLatestSwitch() throws Exception {
        // an answer without remoteConfig leaves the next launch on the bundled tunables
        hall.setting("easy.remote.config", "{\"AdSwitch\":true}");
        hall.start();
        // The second launch brings tunables v1 and REVIEW_SEC 60. It is expected to log
        // initLocalData once and report remote_version v1 once.
        hall.setting("easy.remote.config", "{\"AdSwitch\":true,\"remoteConfig\":\"{\\\"VERSION\\\":\\\"v1\\\",\\\"REVIEW_SEC\\\":60}\"}");
        hall.start();
        assertEquals(1, hall.logged("initLocalData:{"));
        assertEquals("v1", GameConfig.version);
        assertEquals(1, hall.tracked("trackUserSet data:{\"remote_version\":\"v1\"}"));

        // The third launch brings v2 and AdSwitch false. The 0 count for initLocalData, after 1
        // above, shows that each start clears the counts.
        hall.setting("easy.remote.config", "{\"AdSwitch\":false,\"remoteConfig\":\"{\\\"VERSION\\\":\\\"v2\\\"}\"}");
        hall.start();
        assertEquals(3, LocalData.appStartCount);
        assertEquals(0, hall.logged("initLocalData:{"));
        // The tunables stay at v1 with 60 seconds, while AdSwitch follows the latest answer and no
        // user set is tracked.
        assertEquals("v1", GameConfig.version);
        assertEquals(60, GameConfig.reviewDelaySeconds, 0);
        assertFalse(AdManager.adEnabled);
        assertEquals(0, hall.tracked("trackUserSet"));
    }

    @Test
    public void payParamsNeedAProductId() {
        // parsePayParams reads productId and makes a cpOrderID of "ORD" plus 32 lowercase hex
        // digits. Without productId both come back null.
        EasyOrder order = HelperInterface.parsePayParams("{\"productId\":\"gems\",\"price\":99}");
        assertEquals("gems", order.getProductID());
        assertTrue(order.getCpOrderID().matches("ORD[0-9a-f]{32}"));
        EasyOrder missing = HelperInterface.parsePayParams("{\"productName\":\"gems\"}");
        assertNull(missing.getProductID());
        assertNull(missing.getCpOrderID());
    }
}
