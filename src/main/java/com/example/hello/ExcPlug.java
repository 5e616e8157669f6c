/*
 * Bridges a Cordova web view to native game services by mapping each action name the page sends to
 * a Run handler, built once in the constructor. execute passes every call to doMessage, which
 * looks up the handler and runs it on the activity's UI thread. Handlers parse rawArgs as a JSON
 * array, call the game, ad, music, store or helper classes, and sometimes reply once through the
 * call's CallbackContext. Native code pushes events back to the page through sendCallback, which
 * uses the long-lived callback saved by webInit, so webInit must run before any event can reach
 * the page.
 */
package com.example.hello;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.cymcdv.gamesupport.AdManager;
import com.ey.sdk.cymcdv.gamesupport.GameInfo;
import com.ey.sdk.cymcdv.gamesupport.GameManager;
import com.ey.sdk.cymcdv.gamesupport.LocalData;
import com.ey.sdk.cymcdv.gamesupport.LocalManager;
import com.ey.sdk.cymcdv.gamesupport.MusicManager;
import com.ey.sdk.cymcdv.gamesupport.ProductManager;
import com.ey.sdk.cymcdv.gamesupport.PushPermissionHelper;
import com.ey.sdk.cymcdv.gamesupport.RemoteManager;
import com.ey.sdk.cymcdv.gamesupport.ReportManager;
import com.dalrevex.sdk.cymcdv.helper.HelperInterface;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExcPlug extends CordovaPlugin {

    /**
     * Callback from the first webInit. It stays open: sendCallback posts every native event
     * through it with keep-callback set. clearCallBack closes it and nulls it.
     */
    private CallbackContext webCall;
    /**
     * Callback saved by exitGameCall. callExitGame signals through it, and does nothing while it
     * is null.
     */
    private CallbackContext exitGameCb;
    /**
     * Last instance built. The constructor assigns it, so a later construction replaces it.
     * getInstance creates one lazily if none exists yet.
     */
    public static ExcPlug instance;

    /**
     * exitTheGame does nothing until init sets it to true.
     */
    public static boolean initFlag = false;

    /**
     * Guards webInit so its body runs at most once per instance. Nothing in this class sets it
     * back to false, and that includes clearCallBack.
     */
    public boolean webInitFlag = false;

    private final String TAG = "ExcPlug";
    /**
     * Maps the action name the page passes to execute onto its handler. It is filled only in the
     * constructor and only read after that. A name missing from the map is ignored.
     */
    private final HashMap<String, Run> hashMap;

    /**
     * The constructor registers every handler. Because it also publishes this object as instance,
     * any static caller of getInstance reaches the object built last.
     */
    public ExcPlug() {
        super();
        instance = this;
        hashMap = new HashMap<>();
        // The first call saves the callback and parses [gameName, orientation]. The flag and
        // webCall are set before parsing. If args has only ["game"], getString(1) throws, so the
        // callback is still kept, but the orientation, load view, report and review steps are all
        // skipped.
        hashMap.put("webInit", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                // Repeated webInit calls return without replying, so they never take over webCall.
                if (webInitFlag) {
                    return;
                }
                webInitFlag = true;
                Log.d(TAG, "webInit: " + rawArgs);

                // This callback gets no reply here. It stays pending so that sendCallback can
                // later stream events through it.
                webCall = callbackContext;

                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String gameName = argArray.getString(0);
                    String orientation = argArray.getString(1);
                    // The orientation string goes to setOrientation, the same call that
                    // setRequestedOrientation makes.
                    GameManager.setOrientation(orientation);
                    Log.d(TAG, "webInit-gameName: " + gameName);
                    GameManager.hideLoadView();

                    ReportManager.reportShow();

                    GameManager.showReviewIfNeeded();
                } catch (Exception e) {
                    Log.e(TAG, "webInit:" + e.toString());
                }
            }
        });

        hashMap.put("showBanner", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                AdManager.showBanner();
            }
        });

        hashMap.put("hideBanner", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                HelperInterface.hideBanner();
            }
        });

        // Replies 1 or 0 from the helper's interstitial readiness. Unlike getVideoFlag, this flag
        // does not look at noAdMode.
        hashMap.put("getIntersFlag", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                boolean flag = HelperInterface.getIntersFlag();
                int num = flag ? 1 : 0;
                callbackContext.success(num);
            }
        });

        hashMap.put("showInters", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                // Interstitials appear only while the popup switch is on and no-ad mode is off.
                // Otherwise the call does nothing and sends no reply.
                if (LocalData.popupAdSwitch && !GameManager.noAdMode) {
                    try {
                        JSONArray argArray = new JSONArray(rawArgs);
                        String label = argArray.getString(0);
                        AdManager.showInter(GameManager.currentScene, label);
                    } catch (Exception e) {
                        Log.e(TAG, "showInters:" + e.toString());
                    }
                }
            }
        });

        // In no-ad mode this always replies 1, so the page treats a video as available. Example:
        // noAdMode true and isVideoReady false gives 1. With noAdMode false and a ready video the
        // reply is also 1. With noAdMode false and no video it is 0.
        hashMap.put("getVideoFlag", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                boolean flag = AdManager.isVideoReady();
                int num = flag ? 1 : 0;
                Log.d(TAG, "video flag:" + flag);
                callbackContext.success(GameManager.noAdMode ? 1 : num);
            }
        });

        hashMap.put("showVideo", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                try {
                    // No-ad mode skips the ad and at once posts an onAdReward result of type
                    // reward to the page as an OnAdResult event. The page therefore grants the
                    // reward as if a video had finished.
                    if (GameManager.noAdMode) {
                        JSONObject object = new JSONObject();
                        object.put("eventType", "onAdReward");
                        object.put("adType", "reward");
                        // This goes through the shared instance's webCall. If webInit has not run
                        // on that instance, only sendCallback's native switch runs, and OnAdResult
                        // matches none of its cases.
                        ExcPlug.getInstance().sendCallback("OnAdResult", object.toString());
                    } else {
                        JSONArray argArray = new JSONArray(rawArgs);
                        String label = argArray.getString(0);
                        AdManager.showVideo(GameManager.currentScene, label);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "showVideo:" + e.toString());
                }
            }
        });

        // Replies 1 when the native ad is ready and 0 otherwise, with no check for no-ad mode.
        hashMap.put("getNativeFlag", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                boolean ready = AdManager.isNativeReady();
                int num = ready ? 1 : 0;
                callbackContext.success(num);
            }
        });

        hashMap.put("hideNativeAd", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                HelperInterface.hideNativeAd();
            }
        });

        hashMap.put("showNativeAd", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                // This uses the same gate as showInters. If popups are off or no-ad mode is on,
                // the call does nothing and sends no reply.
                if (LocalData.popupAdSwitch && !GameManager.noAdMode) {
                    try {
                        JSONArray argArray = new JSONArray(rawArgs);
                        String label = argArray.getString(0);
                        AdManager.showNativeAd(GameManager.currentScene, label);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        });

        // The first argument is passed to the helper as a string unchanged. Any parse error is
        // only logged.
        hashMap.put("phoneVibrate", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String pattern = argArray.getString(0);
                    HelperInterface.phoneVibrate(pattern);
                } catch (Exception e) {
                    Log.e(TAG, "phoneVibrate:" + e.toString());
                }
            }
        });

        // There is no reply, whether or not initFlag lets the exit go ahead.
        hashMap.put("exitTheGame", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.e(TAG, "exitTheGame");
                if (initFlag) {
                    MainActivity.instance.exitGame();
                }
            }
        });

        // Expects [eventName, eventData], both read as strings. If either is missing, a
        // JSONException is logged and no event is reported.
        hashMap.put("reportAnalytics", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String event_name = argArray.getString(0);
                    String event_data = argArray.getString(1);
                    HelperInterface.reportEvent(event_name, event_data);
                    Log.d(TAG, "reportAnalytics: " + event_name + "  " + event_data);
                } catch (Exception e) {
                    Log.e(TAG, "reportAnalytics:" + e.toString());
                }
            }
        });

        hashMap.put("showReviewAlert", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.e(TAG, "showReviewAlert");
                HelperInterface.showReviewAlert();
            }
        });

        hashMap.put("jsConsole", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
            }
        });

        hashMap.put("getDeviceInfo", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {

                String info = HelperInterface.getDeviceInfo();
                // String results are answered as text, and numeric or array results as numbers or
                // arrays. The web side has to read each call the matching way.
                callbackContext.success(info);

                Log.d(TAG, "getDeviceInfo:" + info);
            }
        });

        // Replies with the activity's package name as text. It needs MainActivity.instance to be
        // set, or the handler's exception is only logged by doMessage.
        hashMap.put("getPackageName", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {

                String packageName = MainActivity.instance.getPackageName();
                callbackContext.success(packageName);

                Log.d(TAG, "getPackageName:" + packageName);
            }
        });

        // Starts a purchase for args[0]. The reply does not come through this callback. Later pay
        // results come back through sendCallback, for example as OnPaySuc.
        hashMap.put("buyProps", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {

                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String productId = argArray.getString(0);
                    HelperInterface.pay(productId);
                } catch (Exception e) {
                    Log.e(TAG, "buyProps:" + e.toString());
                }
            }
        });

        // Replies with the helper's language string as text.
        hashMap.put("getLanguage", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {

                String language = HelperInterface.getLanguage();
                callbackContext.success(language);
            }
        });

        // Converts connectivity to 1 or 0 so the page reads it as a number.
        hashMap.put("getNetworkstatus", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                boolean flag = HelperInterface.isNetworkConnected();
                int num = flag ? 1 : 0;
                callbackContext.success(num);
            }
        });

        // The first argument is read as a string and handed to the helper as the user property,
        // with no further parsing here.
        hashMap.put("setUser", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {

                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String user_info = argArray.getString(0);
                    Log.d(TAG, "setUser:" + user_info);
                    HelperInterface.setUserProperty(user_info);
                } catch (Exception e) {
                    Log.e(TAG, "setUser:" + e.toString());
                }

            }
        });

        // Only triggers the request, with no reply. When an OnRemoteResult event later passes
        // through sendCallback, RemoteManager.loadRemoteConfig runs before the page is told.
        hashMap.put("reqRemoteConfig", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.d(TAG, "reqRemoteConfig");
                HelperInterface.reqRemoteConfig();
            }
        });

        // Looks up the value for args[0] and replies with whatever string the helper returns. A
        // bad or missing key argument gets no reply, only a log line.
        hashMap.put("getRemoteConfig", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                try {
                    Log.d(TAG, "getRemoteConfig");
                    JSONArray argArray = new JSONArray(rawArgs);
                    String key = argArray.getString(0);
                    String value = HelperInterface.getRemoteConfig(key);
                    callbackContext.success(value);
                } catch (Exception e) {
                    Log.e(TAG, "getRemoteConfig:" + e.toString());
                }
            }
        });

        // Replies with the helper's full config string, unparsed, so the page must decode it
        // itself.
        hashMap.put("getAllRemoteConfig", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {

                Log.d(TAG, "getAllRemoteConfig");
                String value = HelperInterface.getAllRemoteConfig();
                callbackContext.success(value);
            }
        });

        // Like reqRemoteConfig, this only starts the request and sends no reply.
        hashMap.put("reqPaySubInfo", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {

                Log.d(TAG, "reqPaySubInfo");

                HelperInterface.reqPaySubInfo();

            }
        });

        hashMap.put("reqProductInfo", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {

                Log.d(TAG, "reqProductInfo:" + false);

                HelperInterface.reqProductInfo();

            }
        });


        // Replies synchronously with the helper's current pay and subscription string.
        hashMap.put("getAllPaySubInfo", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {

                Log.d(TAG, "getAllPaySubInfo");

                String value = HelperInterface.getAllPaySubInfo();

                callbackContext.success(value);
            }
        });

        // Replies with the network type as text, unlike getNetworkstatus, which answers with a
        // number.
        hashMap.put("getNetworkType", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {

                Log.d(TAG, "getNetworkType");

                String value = HelperInterface.getNetworkType();

                callbackContext.success(value);
            }
        });

        // Replies with the helper's current product info string. reqProductInfo starts the
        // request, with no reply of its own.
        hashMap.put("getProductInfo", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {

                Log.d(TAG, "getProductInfo");

                String value = HelperInterface.getProductInfo();

                callbackContext.success(value);
            }
        });

        // Passes args[0] to the helper's store launcher. A parse failure means the store is not
        // opened, and it is only logged.
        hashMap.put("startAppStore", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {

                try {
                    Log.d(TAG, "startAppStore");

                    JSONArray argArray = new JSONArray(rawArgs);
                    String key = argArray.getString(0);

                    HelperInterface.startAppStore(key);
                } catch (Exception e) {
                    Log.e(TAG, "startAppStore:" + e.toString());
                }
            }
        });

        // The settings, Wi-Fi and privacy handlers ignore their arguments and send no reply.
        hashMap.put("openPhoneSettings", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {

                Log.d(TAG, "openPhoneSettings");

                HelperInterface.openPhoneSettings();

            }
        });


        hashMap.put("openWifiSettings", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {

                Log.d(TAG, "openWifiSettings");

                HelperInterface.openWifiSettings();

            }
        });

        hashMap.put("showPrivacyOptions", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {

                Log.d(TAG, "showPrivacyOptions");

                HelperInterface.showPrivacyOptions();


            }
        });

        // Replies 1 for the EU region and 0 otherwise.
        hashMap.put("isEURegion", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {

                Log.d(TAG, "isEURegion");

                boolean isEU = HelperInterface.isEURegion();

                int num = isEU ? 1 : 0;

                callbackContext.success(num);
            }
        });

        // The asset pack handlers all take a single key from args[0]. Only getAssetPath replies.
        hashMap.put("requestAssetDelivery", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                try {
                    Log.d(TAG, "requestAssetDelivery");
                    JSONArray argArray = new JSONArray(rawArgs);
                    String key = argArray.getString(0);
                    HelperInterface.requestAssetDelivery(key);
                } catch (Exception e) {
                    Log.e(TAG, "requestAssetDelivery:" + e.toString());
                }
            }
        });

        // Replies with the helper's path for the key. If parsing fails, the page gets no reply at
        // all.
        hashMap.put("getAssetPath", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                try {
                    Log.d(TAG, "getAssetPath");
                    JSONArray argArray = new JSONArray(rawArgs);
                    String key = argArray.getString(0);
                    String path = HelperInterface.getAssetPath(key);
                    callbackContext.success(path);
                } catch (Exception e) {
                    Log.e(TAG, "getAssetPath:" + e.toString());
                }
            }
        });

        // Both removePack and cancelPack ignore any arguments after the first and send no reply.
        hashMap.put("removePack", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                try {
                    Log.d(TAG, "removePack");
                    JSONArray argArray = new JSONArray(rawArgs);
                    String key = argArray.getString(0);
                    HelperInterface.removePack(key);
                } catch (Exception e) {
                    Log.e(TAG, "removePack:" + e.toString());
                }
            }
        });

        hashMap.put("cancelPack", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                try {
                    Log.d(TAG, "cancelPack");
                    JSONArray argArray = new JSONArray(rawArgs);
                    String key = argArray.getString(0);
                    HelperInterface.cancelPack(key);
                } catch (Exception e) {
                    Log.e(TAG, "cancelPack:" + e.toString());
                }
            }
        });


        // Persists the popup switch through LocalManager. showInters and showNativeAd read
        // LocalData.popupAdSwitch.
        hashMap.put("popupAdSwitch", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String flagStr = argArray.getString(0);
                    Log.d(TAG, "popupAdSwitch:" + flagStr);
                    // Only the exact string "1" turns popups on. Example: "1" gives true, while
                    // "0", "true" or "" give false.
                    boolean value = flagStr.equals("1");
                    LocalManager.setPopupAdSwitch(value);
                    // Turning popups off also hides any banner already showing. Turning them on
                    // does not show a banner.
                    if (!value) {
                        HelperInterface.hideBanner();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "popupAdSwitch:" + e.toString());
                }
            }
        });

        /**
         * 当前游戏屏蔽广告
         * */
        hashMap.put("noAdMode", new Run() {
            // Sets the static no-ad flag to true, hides the banner and shows a short toast. This
            // handler only ever sets the flag true, so after it runs, getVideoFlag, showVideo,
            // showInters and showNativeAd all follow their no-ad branches.
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.d(TAG, "noAdMode");
                GameManager.noAdMode = true;
                HelperInterface.hideBanner();
                MainActivity.showToast("无广告模式", "short");
            }
        });

        // Keeps this callback without replying, so callExitGame can signal it later. A later
        // exitGameCall replaces the earlier one.
        hashMap.put("exitGameCall", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                exitGameCb = callbackContext;
            }
        });

        /**
         * 无视频广告提示
         * */
        hashMap.put("showNoVideoToast", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                // The toast text comes from the app's no_video_ad_text string resource. The page's
                // arguments are ignored.
                MainActivity.showToast(MainActivity.instance.getString(R.string.no_video_ad_text), "short");
            }
        });

        // Shows args[0] as a short toast. A missing argument is only logged.
        hashMap.put("showToast", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String msg = argArray.getString(0);
                    Log.d(TAG, "showToast:" + msg);
                    MainActivity.showToast(msg, "short");
                } catch (Exception e) {
                    Log.e(TAG, "showToast:" + e.toString());
                }
            }
        });

        // Applies args[0] through the same GameManager.setOrientation call that webInit uses.
        hashMap.put("setRequestedOrientation", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String orientation = argArray.getString(0);
                    GameManager.setOrientation(orientation);
                } catch (Exception e) {
                    Log.e(TAG, "setRequestedOrientation:" + e.toString());
                }
            }
        });

        // Expects [gameKey, gameType?] and loads that game.
        hashMap.put("showGameView", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.d(TAG, "showGameView:" + rawArgs);
                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String gameKey = argArray.getString(0);
                    // The game type is optional and defaults to an empty string.
                    String gameType = argArray.optString(1, "");
                    // The special key start_random_game is swapped for
                    // GameManager.getRandomGameKey(). Example: ["start_random_game"] becomes
                    // loadGame(randomKey, ""), while ["g1", "h5"] becomes loadGame("g1", "h5").
                    if (gameKey.equals("start_random_game")) {
                        String key = GameManager.getRandomGameKey();
                        GameManager.loadGame(key, gameType);
                    } else {
                        GameManager.loadGame(gameKey, gameType);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "showGameView:" + e.toString());
                }
            }
        });

        // Ignores arguments and always loads the hall with the fixed value back_home_web.
        hashMap.put("showMainView", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                GameManager.loadHallUrl("back_home_web");
            }
        });

        // Overrides the interstitial delay of one game entry in memory and shows the result in a
        // toast.
        hashMap.put("setIntersDelay", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.d(TAG, "setIntersDelay:" + rawArgs);
                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String gameKey = argArray.getString(0);
                    // A missing second argument means a delay of 0. optString also turns a numeric
                    // 2.5 into "2.5" before parsing.
                    String delayStr = argArray.optString(1, "0");
                    // A non-numeric delay throws NumberFormatException here, before the game entry
                    // is touched, so the old delay stays.
                    double delay = Double.parseDouble(delayStr);
                    Log.d(TAG, "setIntersDelay:" + delay);
                    GameInfo gameInfo = GameManager.getGameItem(gameKey);
                    // This mutates the GameInfo object that getGameItem returns, so getGamesInfo
                    // later reports the new inters_delay value.
                    gameInfo.intersDelay = delay;
                    MainActivity.showToast(gameKey + " setIntersDelay: " + gameInfo.intersDelay, "short");
                } catch (Exception e) {
                    Log.e(TAG, "setIntersDelay:" + e.toString());
                }
            }
        });

        hashMap.put("shareTextAndImage", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.d(TAG, "shareTextAndImage:" + rawArgs);
                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    // Only the text in args[0] is shared. Any further array elements are ignored.
                    String text = argArray.getString(0);
                    MainActivity.instance.shareText(text);
                } catch (Exception e) {
                    Log.e(TAG, "shareTextAndImage:" + e.toString());
                }
            }
        });

        // Reports the promotion shown for the URL in args[0]. There is no reply.
        hashMap.put("appStoreReport", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.d(TAG, "appStoreReport:" + rawArgs);
                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String url = argArray.getString(0);
                    GameManager.reportPromoteShow(url);
                } catch (Exception e) {
                    Log.e(TAG, "appStoreReport:" + e.toString());
                }
            }
        });

        // Expects [game, count] and replies with the helper's cross list string. A missing or
        // non-integer count makes getInt throw, and the page gets no reply.
        hashMap.put("getCrossList", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.d(TAG, "getCrossList:" + rawArgs);
                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String game = argArray.getString(0);
                    int count = argArray.getInt(1);
                    String data = HelperInterface.getCrossList(game, count);
                    callbackContext.success(data);
                } catch (Exception e) {
                    Log.e(TAG, "getCrossList:" + e.toString());
                }
            }
        });

        // All four strings are required. If any index from 0 to 3 is missing, nothing is reported
        // and the error is only logged.
        hashMap.put("crossAction", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.d(TAG, "crossAction:" + rawArgs);
                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String ctype = argArray.getString(0);
                    String cplace = argArray.getString(1);
                    String caction = argArray.getString(2);
                    String cdata = argArray.getString(3);

                    HelperInterface.crossAction(ctype, cplace, caction, cdata);
                } catch (Exception e) {
                    Log.e(TAG, "crossAction:" + e.toString());
                }
            }
        });

        // openPush and requestPushPermission ignore their arguments and send no reply.
        hashMap.put("openPush", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.d(TAG, "openPush:" + rawArgs);
                HelperInterface.openPush();
            }
        });

        hashMap.put("requestPushPermission", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.d(TAG, "requestPushPermission:" + rawArgs);
                PushPermissionHelper.checkPushPermission();
            }
        });

        // Forwards args[0] to the helper unchanged. No reply is sent.
        hashMap.put("pushMessage", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.d(TAG, "pushMessage:" + rawArgs);
                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String value = argArray.getString(0);
                    HelperInterface.pushMessage(value);
                } catch (Exception e) {
                    Log.e(TAG, "pushMessage:" + e.toString());
                }
            }
        });

        // Replies with the helper's message for the value in args[0].
        hashMap.put("getRewardMessage", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.d(TAG, "getRewardMessage:" + rawArgs);
                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String value = argArray.getString(0);
                    String message = HelperInterface.getRewardMessage(value);
                    callbackContext.success(message);
                } catch (Exception e) {
                    Log.e(TAG, "getRewardMessage:" + e.toString());
                }
            }
        });

        // Loads the music list named by args[0] into MusicManager. Later getMusicArr and
        // getMusicResPath calls read from that manager.
        hashMap.put("musicGameInit", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.d(TAG, "musicGameInit:" + rawArgs);
                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String fileName = argArray.getString(0);
                    MusicManager.initMusicList(fileName);
                } catch (Exception e) {
                    Log.e(TAG, "musicGameInit:" + e.toString());
                }
            }
        });

        // Expects [count, songIds]. count is read as a string and passed through.
        hashMap.put("getMusicArr", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.d(TAG, "getMusicArr:" + rawArgs);
                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String count = argArray.getString(0);
                    JSONArray songIds = argArray.getJSONArray(1);

                    JSONArray result = MusicManager.pickRandomDownloadedIds(count, songIds);
                    // The result array is serialised and sent as text, so the page must parse it,
                    // unlike getGamesInfo, which replies with an array.
                    callbackContext.success(result.toString());
                } catch (Exception e) {
                    Log.e(TAG, "getMusicArr:" + e.toString());
                }
            }
        });

        // Replies with MusicManager's path for args[0] as text.
        hashMap.put("getMusicResPath", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.d(TAG, "getMusicResPath:" + rawArgs);
                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String musicName = argArray.getString(0);
                    String path = MusicManager.getMusicResPath(musicName);
                    callbackContext.success(path);
                } catch (Exception e) {
                    Log.e(TAG, "getMusicResPath:" + e.toString());
                }
            }
        });

        // The argument is a JSON string inside the array. Example:
        // ["{\"key\":\"score\",\"value\":\"10\"}"] stores "10" under "score" with StoreUtils.
        hashMap.put("localSetItem", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.d(TAG, "localSetItem:" + rawArgs);
                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String json = argArray.getString(0);
                    // Parsing twice is needed because args[0] is the object's text, not a nested
                    // object. An object missing key or value throws, and nothing is stored.
                    JSONObject item = new JSONObject(json);
                    StoreUtils.putString(MainActivity.instance, item.getString("key"), item.getString("value"));
                } catch (Exception e) {
                    Log.e(TAG, "localSetItem:" + e.toString());
                }
            }
        });

        // Takes the same nested form as localSetItem but reads only "key", and replies with the
        // stored string for it.
        hashMap.put("localGetItem", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.d(TAG, "localGetItem:" + rawArgs);
                try {
                    JSONArray argArray = new JSONArray(rawArgs);
                    String json = argArray.getString(0);
                    JSONObject item = new JSONObject(json);
                    callbackContext.success(StoreUtils.getString(MainActivity.instance, item.getString("key")));
                } catch (Exception e) {
                    Log.e(TAG, "localGetItem:" + e.toString());
                }
            }
        });

        // Replies with a JSON array of game entries built from GameManager.getGameItems().
        hashMap.put("getGamesInfo", new Run() {
            @Override
            public void run(final String methodName, final String rawArgs, final CallbackContext callbackContext) {
                Log.d(TAG, "getGamesInfo");
                try {
                    // Every game, or only the one whose res is passed in.
                    JSONArray argArray = new JSONArray();
                    JSONArray singleJArray = new JSONArray(rawArgs);
                    // A missing or empty first argument selects every game. Example: "[]" gives ""
                    // and returns all games, while ["puzzle"] keeps only entries whose res equals
                    // "puzzle".
                    String value = singleJArray.optString(0, "");
                    for (GameInfo game : GameManager.getGameItems()) {
                        if (value.isEmpty() || value.equals(game.res)) {
                            JSONObject item = new JSONObject();
                            item.put("id", game.gameId);
                            item.put("sort", game.sort);
                            item.put("res", game.res);
                            item.put("name", game.gameName);
                            item.put("msg", game.msg);
                            // The reply uses short keys: eg holds the engine and src the source.
                            // The page must read these names, not the field names.
                            item.put("eg", game.engine);
                            item.put("src", game.source);
                            item.put("banner", game.banner);
                            item.put("inters_delay", game.intersDelay);
                            item.put("ex_url", game.exUrl);
                            argArray.put(item);
                        }
                    }
                    // Replies with a JSON array, not text. If no game matches, the array is empty.
                    callbackContext.success(argArray);
                } catch (Exception e) {
                    Log.e(TAG, "getGamesInfo:" + e.toString());
                }
            }
        });
    }

    /**
     * Returns the current instance, building one if none exists. An instance built here has no
     * webCall until webInit runs on it, so its sendCallback only performs the native side effects.
     */
    public static ExcPlug getInstance() {
        if (instance == null) {
            instance = new ExcPlug();
        }
        return instance;
    }

    /**
     * Closes the long-lived page callback and detaches it. After this, sendCallback no longer
     * reaches the page.
     */
    public void clearCallBack() {
        if (webCall != null) {
            // A plain success() is sent without keep-callback, so Cordova treats the page's
            // callback as finished.
            webCall.success();
            Log.d(TAG, "clearCallBack: " + webCall.getCallbackId());
        }
        webCall = null;
    }

    /**
     * Cordova entry point that takes the raw argument text. It always returns true, so unknown
     * action names and failed calls are never reported to Cordova as invalid actions.
     */
    @Override
    public boolean execute(final String methodName, final String rawArgs, final CallbackContext callbackContext) throws JSONException {
        try {
            // Parsing rawArgs for this log line also acts as validation. Text that is not a JSON
            // array throws here, doMessage is skipped, and no handler runs.
            Log.d(TAG, "execute:" + methodName + "-" + new JSONArray(rawArgs));

            doMessage(methodName, rawArgs, callbackContext);

        } catch (Exception e) {
            Log.e(TAG, "execute:" + e.toString());
            Log.d(TAG, "execute:" + methodName + "-" + rawArgs);
        }

        return true;
    }

    /**
     * Looks up the handler on the calling thread, then runs it later on the UI thread. execute
     * returns before the handler has run, and replies arrive asynchronously through
     * callbackContext.
     */
    private void doMessage(final String methodName, final String rawArgs, final CallbackContext callbackContext) throws Exception {
        final Run run = hashMap.get(methodName);

        // Handlers run on the UI thread, so they may call view and activity methods directly. This
        // needs MainActivity.instance to be set; if it is null, the exception is caught and logged
        // by execute.
        MainActivity.instance.runOnUiThread(
                new Runnable() {
                    public void run() {
                        try {
                            // An unregistered action name leaves run null. Nothing happens, and
                            // the page gets no reply.
                            if (run != null) {
                                run.run(methodName, rawArgs, callbackContext);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "doMessage:" + methodName + ": " + e.toString());
                        }
                    }
                });

    }

    /**
     * Lifecycle events are sent to the page with an empty jsCall and go through none of
     * sendCallback's native cases.
     */
    public void resumeGame() {
        sendCallback("resumeGame", "");
    }

    public void pauseGame() {
        sendCallback("pauseGame", "");
    }

    public void showKeyBackPanel() {
        sendCallback("showKeyBackPanel", "");
    }

    /**
     * Signals the stored exit callback with an empty array result, keeping it open so each later
     * call can reach the same page callback.
     */
    public void callExitGame() {
        if (exitGameCb != null) {
            PluginResult np = new PluginResult(PluginResult.Status.OK, new JSONArray());
            np.setKeepCallback(true);
            exitGameCb.sendPluginResult(np);
        }
    }

    /**
     * Handles one native event in two steps. First a switch runs any native side effect for the
     * event name. Then, if webCall exists, the event is sent to the page as a JSON object holding
     * name and jsCall.
     */
    public void sendCallback(String name, String jsCall) {

        // Matching is exact and case-sensitive, so onPadResult must keep its lowercase first
        // letter. Any other name skips this switch and is only forwarded.
        switch (name) {
            case "OnRemoteResult":           // 远程参数加载成功
                RemoteManager.loadRemoteConfig();
                break;
            case "OnProductResult":
                // parseBoolean is true only for "true", ignoring case. Example: "true" or "TRUE"
                // give true, while "1" or "" give false.
                boolean flag = Boolean.parseBoolean(jsCall);
                ProductManager.onProductResult(flag);
                break;
            case "OnPaySuc":
                ProductManager.onPaySuccess(jsCall);
                break;
            case "onPadResult":
                MusicManager.onPadResult(jsCall);
                break;
        }

        // The native side effects above run even when no page callback exists, but the page is
        // told only when webCall is set.
        if (webCall != null) {
            try {
                Log.d(TAG, "sendCallback-name:" + name + " jsCall:" + jsCall);
                JSONObject object = new JSONObject();
                object.put("name", name);
                object.put("jsCall", jsCall);
                PluginResult np = new PluginResult(PluginResult.Status.OK, object.toString());
                // Keep-callback keeps the page's webInit callback open, so many events can stream
                // through it.
                np.setKeepCallback(true);
                webCall.sendPluginResult(np);
            } catch (Exception e) {
                Log.e(TAG, "sendCallback:" + e.toString());
            }
        }
    }

    /**
     * Sets the static flag that lets exitTheGame exit. Being static, it holds for every instance.
     */
    public void init() {
        initFlag = true;
    }

    /**
     * Every action handler takes the action name, the raw JSON array text, and the call's context
     * for replying. A handler may reply once, keep the context, or never reply.
     */
    public interface Run {
        void run(String methodName, String rawArgs, CallbackContext callbackContext);
    }
}
