/*
 * Checks the page calls end to end on a Robolectric activity run by the Hall rule. Each test calls
 * hall.start(), then sends calls by name with a JSON argument array. It then checks the answer,
 * the events and messages the page received, log and analytics counts, and the Android state the
 * call changed: orientation, views, started intents, dialogs, toasts and vibration. Some tests
 * read or set the static GameManager, GameInfo and EasyPlatform directly. The page calls act on
 * that same state, so those asserts see what the calls changed.
 */
package com.example.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ey.sdk.base.pub.EasyPlatform;
import com.ey.sdk.cymcdv.gamesupport.GameInfo;
import com.ey.sdk.cymcdv.gamesupport.GameManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The page's calls to ExcPlug for the web view, the device, the system and local data.
 */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
    @Rule
    public final Hall hall = new Hall();

    @Test
    public void webInitKeepsTheCallbackSetsOrientationHidesTheLoadViewAndReports() throws Exception {
        // The remote config is set before start, with REVIEW_SEC at 0 inside its remoteConfig
        // string. With it, the first webInit is expected to log one showReviewAlert, and later
        // webInit calls add none.
        hall.setting("easy.remote.config", "{\"remoteConfig\":\"{\\\"REVIEW_SEC\\\":0}\"}");
        hall.start();
        hall.call("webInit", "[\"hall\",\"portrait\"]");
        assertEquals(1, hall.logged("EasyPlatform", "showReviewAlert"));
        // The hall webInit reports exactly one ue show event with from_action app_start.
        assertEquals(1, hall.tracked("event:ue data:{\"scene\":\"hall\",\"ue_action\":\"show\",\"from_action\":\"app_start\"}"));

        // showGameView makes the load view visible. The game page's webInit then applies its
        // orientation, hides that view and reports game_show once.
        hall.call("showGameView", "[\"Makeup\",\"icon\"]");
        View loadView = hall.activity.findViewById(R.id.game_load_view);
        assertEquals(View.VISIBLE, loadView.getVisibility());
        hall.call("webInit", "[\"Makeup\",\"landscape\"]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, hall.activity.getRequestedOrientation());
        assertEquals(View.GONE, loadView.getVisibility());
        assertEquals(1, hall.tracked("\"game_action\":\"game_show\""));
        // a second webInit on the same page is ignored, the first callback stays
        hall.call("webInit", "[\"Makeup\",\"portrait\"]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, hall.activity.getRequestedOrientation());
        // showBanner reaches the page as exactly one OnAdResult event.
        hall.call("showBanner", "[]");
        assertEquals(1, hall.events("OnAdResult").size());
        assertEquals(1, hall.logged("EasyPlatform", "showReviewAlert"));
    }

    @Test
    public void gameViewCallsLoadGamesTheHallDelaysAndOrientation() throws Exception {
        hall.start();
        hall.call("showGameView", "[\"Dressup\",\"icon\"]");
        // Dressup's URL carries gameName and then its ex_url, level=1, as the query.
        assertEquals("https://localhost/pack/Dressup/index.html?gameName=Dressup&level=1", hall.pageUrl());
        // The click report carries the display name, id 2, the 1.5 inters_delay and the tab the
        // page passed.
        assertEquals(1, hall.tracked("\"cur_game_name\":\"Dress Up\",\"game_id\":2,\"inters_delay\":1.5,\"game_action\":\"icon_click\",\"tab\":\"icon\""));
        assertNotNull(hall.activity.findViewById(R.id.game_icon).getBackground());
        // A solid image with a size, not an empty shape.
        assertTrue(hall.activity.findViewById(R.id.game_icon).getBackground().getIntrinsicWidth() > 0);
        assertEquals(0, hall.tracked("\"err_msg\":\"showSplash\""));
        // start_random_game is expected to load Puzzle or Makeup with only gameName in the query.
        // The regex rejects Dressup and any further parameter.
        hall.call("showGameView", "[\"start_random_game\",\"random\"]");
        assertTrue(hall.pageUrl().matches("https://localhost/pack/(Puzzle|Makeup)/index.html\\?gameName=\\w+"));
        // Going back home loads the root index page and reports from_action back_home_web once.
        hall.call("showMainView", "[]");
        assertEquals("https://localhost/index.html", hall.pageUrl());
        assertEquals(1, hall.tracked("\"from_action\":\"back_home_web\""));

        // setIntersDelay parses the text "2.5" into that game's intersDelay and toasts the game
        // name with the new value.
        hall.call("setIntersDelay", "[\"Puzzle\",\"2.5\"]");
        assertEquals(2.5, GameManager.getGameItem("Puzzle").intersDelay, 0);
        assertEquals("Puzzle setIntersDelay: 2.5", ShadowToast.getTextOfLatestToast());
        hall.call("setRequestedOrientation", "[\"portrait\"]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, hall.activity.getRequestedOrientation());
        // An orientation name that isn't known leaves the orientation at portrait.
        hall.call("setRequestedOrientation", "[\"sideways\"]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, hall.activity.getRequestedOrientation());
    }

    @Test
    public void buildGameUrlAddsExUrlPadPathAndEngine() throws Exception {
        hall.start();
        // The last argument is the ex_url. A plain query like a=1 is appended after gameName with
        // a leading &, and buildGameUrl stores "&a=1" back into exUrl.
        GameInfo query = new GameInfo(7, 0, "Tiles", "Tiles", "", "null", "local", 0, 0, "a=1");
        assertEquals("https://localhost/pack/Tiles/index.html?gameName=Tiles&a=1", GameManager.buildGameUrl(query));
        assertEquals("&a=1", query.exUrl);
        // An ex_url holding a page path replaces index.html and keeps its own query. gameName
        // follows it, and since the engine is cocos, an engineUrl ending in eg/cocos is added
        // last.
        GameInfo page = new GameInfo(7, 0, "Tiles", "Tiles", "", "cocos", "local", 0, 0, "v2/index.html?x=1");
        assertEquals("https://localhost/pack/v2/index.html?x=1&gameName=Tiles&engineUrl=https://localhost/eg/cocos",
                GameManager.buildGameUrl(page));
        GameInfo pad = new GameInfo(7, 0, "Tiles", "Tiles", "", "null", "pad", 0, 0, "");
        assertEquals("https://localhost/pack/Tiles/index.html?gameName=Tiles", GameManager.buildGameUrl(pad));
        hall.call("requestAssetDelivery", "[\"Tiles\"]");
        String path = EasyPlatform.getInstance().getAssetPath("Tiles");
        assertEquals("file://" + path + "/Tiles/index.html?gameName=Tiles", GameManager.buildGameUrl(pad));
    }

    @Test
    public void deviceCallsAnswerTheDevice() throws Exception {
        hall.start();
        // This run is expected to report SDK 35, English, a connected mobile network and a region
        // outside the EU ("0").
        assertEquals(35, new JSONObject(hall.call("getDeviceInfo", "[]")).getInt("sdk"));
        assertEquals("com.daldazo.makeUpCollection", hall.call("getPackageName", "[]"));
        assertEquals("en", hall.call("getLanguage", "[]"));
        assertEquals("1", hall.call("getNetworkstatus", "[]"));
        assertEquals("mobile", hall.call("getNetworkType", "[]"));
        assertEquals("0", hall.call("isEURegion", "[]"));
    }

    @Test
    public void systemCallsOpenScreensAndShowWhatThePageAsks() throws Exception {
        hall.start();
        // openPhoneSettings opens this app's details screen, addressed by a package: URI.
        hall.call("openPhoneSettings", "[]");
        Intent intent = shadowOf(hall.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.daldazo.makeUpCollection", intent.getDataString());
        hall.call("openWifiSettings", "[]");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(hall.activity).getNextStartedActivity().getAction());
        hall.call("startAppStore", "[\"com.example.other\"]");
        assertEquals("market://details?id=com.example.other", shadowOf(hall.activity).getNextStartedActivity().getDataString());
        // The share goes through a chooser, which holds the text/plain share intent as its
        // EXTRA_INTENT. The text gets the app's store link after a newline, and one share event is
        // tracked.
        hall.call("shareTextAndImage", "[\"My score\"]");
        Intent share = shadowOf(hall.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My score\nhttps://play.google.com/store/apps/details?id=com.daldazo.makeUpCollection",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", share.getType());
        assertEquals(1, hall.tracked("event:ue data:{\"scene\":\"hall\",\"ue_action\":\"share\"}"));
        // Both calls only hand on to EasyPlatform, so each is checked by a single log line.
        hall.call("showPrivacyOptions", "[]");
        hall.call("showReviewAlert", "[]");
        assertEquals(1, hall.logged("EasyPlatform", "showPrivacyOptions"));
        assertEquals(1, hall.logged("EasyPlatform", "showReviewAlert"));
        // "short" is expected to vibrate for 50 ms. A number string is taken as milliseconds, so
        // "120" gives 120.
        hall.call("phoneVibrate", "[\"short\"]");
        assertEquals(50, shadowOf(hall.activity.getSystemService(android.os.Vibrator.class)).getMilliseconds());
        hall.call("phoneVibrate", "[\"120\"]");
        assertEquals(120, shadowOf(hall.activity.getSystemService(android.os.Vibrator.class)).getMilliseconds());
        hall.call("showToast", "[\"Well done\"]");
        assertEquals("Well done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportsReachAnalyticsAndThePromoteServer() throws Exception {
        hall.start();
        // The event name and its JSON data are expected together in exactly one tracked line, with
        // level:10 in front.
        hall.call("reportAnalytics", "[\"level_up\",\"{\\\"lv\\\":3}\"]");
        assertEquals(1, hall.tracked("track level:10 event:level_up data:{\"lv\":3}"));
        hall.call("setUser", "[\"{\\\"vip\\\":1}\"]");
        assertEquals(1, hall.tracked("trackUserSet data:{\"vip\":1}"));

        // A local HTTP server on a free port, 0 being a request for any port, catches the request
        // appStoreReport sends. It answers 204 with no body and queues the query string for the
        // assert.
        BlockingQueue<String> queries = new ArrayBlockingQueue<>(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/promote", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            hall.call("appStoreReport", "[\"http://127.0.0.1:" + server.getAddress().getPort() + "/promote\"]");
            // poll waits up to 20 seconds for the request. If none comes it returns null and the
            // assert fails.
            String query = queries.poll(20, TimeUnit.SECONDS);
            // The query carries the advertising id from getGaid and the package name as site_id.
            assertEquals("tenjin_parameter_0=" + EasyPlatform.getInstance().getGaid() + "&site_id=com.daldazo.makeUpCollection", query);
        } finally {
            // Stopping in finally frees the port even when the assert fails.
            server.stop(0);
        }
    }

    @Test
    public void pushCallsAskForNotificationsAfterTheRationale() throws Exception {
        hall.start();
        // openPush asks for POST_NOTIFICATIONS straight away. That request is kept to compare with
        // later ones by identity.
        hall.call("openPush", "[]");
        ShadowActivity.PermissionsRequest opened = shadowOf(hall.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, opened.requestedPermissions[0]);
        hall.call("pushMessage", "[\"{\\\"title\\\":\\\"Hi\\\"}\"]");
        assertEquals(1, hall.logged("EasyPlatform", "pushMessage:{\"title\":\"Hi\"}"));

        // requestPushPermission first shows a rationale dialog. The negative button only toasts
        // and requests nothing, so the last request is still the same object.
        hall.call("requestPushPermission", "[]");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        hall.idle();
        assertEquals("Notifications stay off.", ShadowToast.getTextOfLatestToast());
        assertSame(opened, shadowOf(hall.activity).getLastRequestedPermission());

        // The positive button leads to a fresh permission request.
        hall.call("requestPushPermission", "[]");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        hall.idle();
        assertNotSame(opened, shadowOf(hall.activity).getLastRequestedPermission());

        // once notifications are on, no rationale
        shadowOf(hall.activity).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        hall.call("requestPushPermission", "[]");
        // The count stays at the two rationale dialogs shown above.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void crossPromotionCallsAnswerTheSdk() throws Exception {
        hall.start();
        // The cross list answers an empty JSON array, the action is logged as name and action, and
        // the reward message answers "".
        assertEquals("[]", hall.call("getCrossList", "[\"Puzzle\",3]"));
        hall.call("crossAction", "[\"Puzzle\",\"click\",\"u1\",\"t1\"]");
        assertEquals(1, hall.logged("crossAction:Puzzle click"));
        assertEquals("", hall.call("getRewardMessage", "[\"daily\"]"));
    }

    @Test
    public void exitTheGameAnswersExitGameCallAndExits() throws Exception {
        hall.start();
        // The page receives one message, "[]", once exitTheGame runs.
        hall.call("exitGameCall", "[]");
        hall.call("exitTheGame", "[]");
        assertEquals("[[]]", hall.received.toString());
        // The exit is expected as one SecurityException for System.exit(0), logged under
        // doMessage.
        assertEquals(1, hall.logged("doMessage:exitTheGame: java.lang.SecurityException: System.exit(0)"));
    }

    @Test
    public void localItemsAndGamesInfoAnswerWhatIsKept() throws Exception {
        hall.start();
        // A key never set answers "". After localSetItem the same key answers the stored value as
        // a string.
        assertEquals("", hall.call("localGetItem", "[\"{\\\"key\\\":\\\"best\\\"}\"]"));
        hall.call("localSetItem", "[\"{\\\"key\\\":\\\"best\\\",\\\"value\\\":\\\"42\\\"}\"]");
        assertEquals("42", hall.call("localGetItem", "[\"{\\\"key\\\":\\\"best\\\"}\"]"));

        // An empty name lists all three games. A name lists just that game, showing the
        // inters_delay set just before.
        assertEquals(3, new JSONArray(hall.call("getGamesInfo", "[\"\"]")).length());
        hall.call("setIntersDelay", "[\"Dressup\",\"4\"]");
        assertEquals("[{\"id\":2,\"sort\":1,\"res\":\"Dressup\",\"name\":\"Dress Up\",\"msg\":\"Pick an outfit\",\"eg\":\"null\","
                + "\"src\":\"local\",\"banner\":0,\"inters_delay\":4,\"ex_url\":\"level=1\"}]", hall.call("getGamesInfo", "[\"Dressup\"]"));
    }

    @Test
    public void badArgumentsAnswerNothing() throws Exception {
        hall.start();
        // Input that isn't a JSON array, a missing argument, a wrong type, a JSON object without
        // key, and an unknown action all answer null. Only two JSONException lines are logged, one
        // under execute and one under getCrossList, and nothing reaches the page.
        assertNull(hall.call("getRemoteConfig", "not json"));
        assertNull(hall.call("getRemoteConfig", "[]"));
        assertNull(hall.call("getCrossList", "[\"Puzzle\",\"many\"]"));
        assertNull(hall.call("localGetItem", "[\"{}\"]"));
        assertNull(hall.call("noSuchCall", "[]"));
        assertEquals(1, hall.logged("execute:org.json.JSONException"));
        assertEquals(1, hall.logged("getCrossList:org.json.JSONException"));
        assertTrue(hall.received.isEmpty());
    }
}
