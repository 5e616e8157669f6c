/*
 * Controls what MainActivity's single WebView shows: a game from the asset game list, keyed by
 * res, or the hall page. loadGameUrl and loadHallUrl set currentScene, replace the WebView, load
 * the URL and show a loading overlay. hideLoadView later removes that overlay and plays the
 * interstitial queued in the pending fields. init must run before any lookup, because gameItems
 * starts empty. The remaining helpers offer a review prompt, set screen orientation, send a
 * promotion ping and exit the app.
 */
package com.ey.sdk.cymcdv.gamesupport;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.hello.ExcPlug;
import com.example.hello.MainActivity;
import com.example.hello.R;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.ResourceUtils;
import com.dalrevex.sdk.cymcdv.helper.HelperInterface;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameManager {
    public static boolean stateFlag;
    public static boolean hasStoreItem; // 游戏列表中是否有 store 来源的游戏
    /**
     * "hall" while the hall page is shown, otherwise the res key of the loaded game, and "" before
     * the first load. isHallScene, the splash icon lookup and getRandomGameKey all read it.
     */
    public static String currentScene = "";
    public static String hallSource = "";
    public static boolean noAdMode; // 无广告模式
    public static boolean keyBackPanelEnabled; // 大厅返回键显示退出面板

    public static GameInfo currentItem = null;
    /**
     * This field and the next form one queued interstitial. showPendingInterstitial plays it and
     * then clears both.
     */
    public static String pendingInterstitialAction = ""; // 待显示插屏广告的来源动作
    public static String pendingInterstitialScene = ""; // 待显示插屏广告的场景
    /**
     * Empty until init runs, and set to null if readGameList fails.
     */
    private static Map<String, GameInfo> gameItems = new HashMap<>(); // 初始化game信息

    private static boolean reviewShown = false;
    /**
     * Set once when the class loads, so the review delay counts from first use of GameManager, not
     * from each hall visit.
     */
    private static final long startTime = new Date().getTime();

    // 加载游戏到webview
    public static void loadGame(String dataKey, String from) {
        // Always passes ready=true; loadTopMoreGame passes false instead.
        loadGameUrl(dataKey, from, true);
    }

    // 返回随机的game key
    public static String getRandomGameKey() {
        try {
            // readGameList returns null on error. Returning "" lets callers treat this case the
            // same as having no eligible game.
            if (gameItems == null) {
                Log.e("GameManager", "gameItems is null in getRandomGameKey");
                ReportManager.reportError("GameManager", "getRandomGameKey", "gameItems is null");
                return "";
            }

            // 过滤条件
            List<GameInfo> validGames = new ArrayList<>();
            for (GameInfo item : gameItems.values()) {
                if (item == null) {
                    Log.e("GameManager", "Found a null GameItem in gameItems");
                    ReportManager.reportError("GameManager", "getRandomGameKey", "Null GameItem in gameItems");
                    continue;
                }

                // 过滤条件：排除自己、排除 store，pad 源需已下载
                if (!item.res.equals(currentScene)) {
                    if (item.source.equals("pad")) {
                        String padKey = HelperInterface.getAssetPath(item.res);
                        if (padKey == null || padKey.isEmpty()) {
                            continue; // pad 源但未下载，跳过
                        }
                        validGames.add(item);
                    } else if (item.source.equals("store")) {
                        continue;
                    } else {
                        validGames.add(item);
                    }
                }
            }

            if (validGames.isEmpty()) {
                return "";
            }

            // 随机抽一个
            GameInfo randomGame = validGames.get(new Random().nextInt(validGames.size()));
            return randomGame.res;
        } catch (Exception e) {
            Log.e("GameManager", e.toString());
            ReportManager.reportError("GameManager", "getRandomGameKey", e.toString());
            return "";
        }
    }

    // 隐藏icon遮罩
    public static void hideLoadView() {
        Log.d("GameManager", "hideLoadView:" + isHallScene());
        MainActivity activity = MainActivity.instance;
        View loadView = activity.findViewById(R.id.game_load_view);

        // In the hall, the splash, the game buttons and the overlay are hidden at once and no
        // interstitial plays. A game instead gets a 500 ms fade.
        if (isHallScene()) {
            Button moreGameButton = activity.findViewById(R.id.more_game_button);
            Button backHallButton = activity.findViewById(R.id.back_hall_button);
            Button adsButton = activity.findViewById(R.id.ads_button);
            MainActivity.hideSplash();
            if (moreGameButton != null)
                moreGameButton.setVisibility(View.GONE);
            if (backHallButton != null)
                backHallButton.setVisibility(View.GONE);
            if (adsButton != null)
                adsButton.setVisibility(View.GONE);

            if (loadView != null)
                loadView.setVisibility(View.GONE);

        } else {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(loadView, "alpha", 1f, 0f);
            fadeOut.setDuration(500);
            fadeOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Button moreGameButton = activity.findViewById(R.id.more_game_button);
                    Button adsButton = activity.findViewById(R.id.ads_button);
                    View loadView = activity.findViewById(R.id.game_load_view);
                    // Views are looked up again when the fade ends instead of using the ones
                    // captured at its start.
                    if (loadView != null) {
                        loadView.setVisibility(View.GONE);
                    }

                    if (moreGameButton != null) {
                        moreGameButton.setVisibility(View.VISIBLE);
                    }
                    // The ads button reappears only when noAdsPurchased and popupAdSwitch are both
                    // true.
                    if (ProductManager.noAdsPurchased && LocalData.popupAdSwitch && adsButton != null) {
                        adsButton.setVisibility(View.VISIBLE);
                    }
                    // The queued interstitial therefore appears after the new game's overlay has
                    // faded, not while the game is still loading.
                    showPendingInterstitial();
                }
            });
            fadeOut.start();
        }
    }

    // 初始化
    public static void init() {
        Log.d("GameManager", "init: ");
        try {
            // 读取游戏列表
            gameItems = readGameList();
            Log.d("GameManager", "gameItems: " + gameItems);

        } catch (Exception e) {
            Log.e("GameManager", e.toString());
            ReportManager.reportError("GameManager", "init", e.toString());
        }
        ReportManager.runIntegrityCheck();
    }

    // 返回是否是hall场景
    public static boolean isHallScene() {
        return currentScene.equals("hall");
    }

    // 读取
    private static Map<String, GameInfo> readGameList() {
        try {
            // Takes available() as the whole asset length and reads it in a single read call.
            InputStream is = MainActivity.instance.getAssets().open("w3/list.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, StandardCharsets.UTF_8);
            JSONArray gameArray = new JSONArray(json);
            Map<String, GameInfo> gameDataMap = new HashMap<>();

            for (int i = 0; i < gameArray.length(); i++) {
                JSONObject gameObject = gameArray.getJSONObject(i);
                Log.d("GameManager", "getGameDataByKey: " + gameObject);

                // getString and getInt throw when id, res, name or msg is missing, which aborts
                // the whole list and makes this method return null. Optional keys fall back to
                // defaults: sort to the array index, src to "local", banner to 0, and eg and
                // ex_url to "".
                String res = gameObject.getString("res");
                GameInfo gameItem = new GameInfo(
                        gameObject.getInt("id"),
                        gameObject.optInt("sort", i),
                        res,
                        gameObject.getString("name"),
                        gameObject.getString("msg"),
                        gameObject.optString("eg", ""),
                        gameObject.optString("src", "local"),
                        gameObject.optInt("banner", 0),
                        gameObject.optDouble("inters_delay", 0),
                        gameObject.optString("ex_url", ""));

                // A repeated res replaces the earlier entry.
                gameDataMap.put(res, gameItem);
                // Only ever set to true, never reset here.
                if (!hasStoreItem && gameItem.source.equals("store")) {
                    hasStoreItem = true;
                }
            }
            // 返回整个gameDataMap对象
            return gameDataMap;
        } catch (Exception e) {
            // 返回 null 表示出错或数据不存在
            Log.e("GameManager", "GameItem:" + e);
            ReportManager.reportError("GameManager", "readGameList", e.toString());
            return null;
        }
    }

    // 检查是否需要显示评论
    public static void showReviewIfNeeded() {
        if (isHallScene() && !reviewShown) {
            long currentTime = new Date().getTime();
            // The check runs only when this method is called and only in the hall. reviewShown
            // limits the prompt to once per process.
            if (currentTime - startTime > GameConfig.reviewDelaySeconds * 1000) {
                HelperInterface.showReviewAlert();
                reviewShown = true;
            }
        }
    }

    // 播放缓存的插屏
    public static void showPendingInterstitial() {
        // An empty action means nothing is pending. Both fields are cleared after showing, so each
        // interstitial plays once.
        if (!pendingInterstitialAction.isEmpty()) {
            Log.d("GameManager", "showWebIntInters-webInitShowIntersScene:" + pendingInterstitialAction);
            AdManager.showInter(pendingInterstitialScene, pendingInterstitialAction);
            pendingInterstitialAction = "";
            pendingInterstitialScene = "";
        }
    }

    // 加载url
    public static void loadGameUrl(String dataKey, String from, boolean ready) {
        Log.d("GameManager", "loadGameUrl:" + dataKey);
        // A key with no game, such as "" when no random game qualifies, loads nothing.
        if (getGameItem(dataKey) == null) {
            return;
        }
        // currentScene must be set before showSplash, which reads it for isHallScene and for the
        // icon name.
        currentScene = dataKey;
        GameInfo gameItem = getGameItem(dataKey);
        currentItem = gameItem;
        String url = buildGameUrl(gameItem);
        MainActivity activity = MainActivity.instance;
        // The old WebView is destroyed before each load, in the hall path as well.
        activity.destroyWebView();
        Log.d("GameManager", "url:" + url);
        // 和web交互
        ExcPlug.getInstance().webInitFlag = false;
        ReportManager.reportGameLoad(gameItem, from);
        activity.ready = ready;
        activity.loadUrl(url);
        // The overlay is shown after loadUrl starts. It is removed by hideLoadView.
        showSplash(gameItem);
        lastLoadTime = new Date().getTime();
        // Only a banner value of 1 shows a banner. The default of 0, or any other value, shows
        // none here.
        if (gameItem.banner == 1) {
            AdManager.showBanner();
        }
    }

    /**
     * Wall-clock milliseconds of the latest game load, set by loadGameUrl.
     */
    static long lastLoadTime;

    // 加载大厅地址webview
    public static void loadHallUrl(String source) {
        Log.d("GameManager", "loadHallUrl from：" + source);
        // "app_start" is the only source treated as ready. It queues no interstitial, sends no
        // game-end report, and passes true to showSplash.
        boolean ready = source.equals("app_start");
        MainActivity activity = MainActivity.instance;
        if (!ready) {
            // The scene is read before currentScene becomes "hall", so the queued interstitial
            // names the game being left.
            String lastScene = currentScene;
            // 回大厅不会马上显示插屏广告
            pendingInterstitialAction = source;
            pendingInterstitialScene = lastScene;

            // 上传回大厅动作
            ReportManager.reportGameEnd(currentItem, source);
        }
        hallSource = source;
        currentScene = "hall";

        activity.destroyWebView();
        // 和web交互
        ExcPlug.getInstance().webInitFlag = false;
        activity.ready = true;
        activity.loadUrl(activity.hallUrl);
        MainActivity.showSplash(ready);
    }

    // 热门更多按钮
    public static void loadTopMoreGame() {
        String randomGameKey = getRandomGameKey();
        // No other game qualifies: stay in this one.
        if (randomGameKey.isEmpty()) {
            return;
        }
        // 上传更多游戏动作
        ReportManager.reportGameEnd(currentItem, "top_more_btn");
        // Unlike loadHallUrl, the queued scene is the game being opened. loadGameUrl is called
        // with ready=false.
        pendingInterstitialAction = "top_more_btn";
        pendingInterstitialScene = randomGameKey;
        loadGameUrl(randomGameKey, "top_more_btn", false);
    }

    // 远程信息设置到本地gameItems
    public static void applyRemoteData(JSONArray gameConfigs) {
        try {
            // A JSONException stops the loop; entries processed before it stay applied.
            for (int i = 0; i < gameConfigs.length(); i++) {
                JSONObject gameConfig = gameConfigs.getJSONObject(i);
                Log.d("GameManager", "setRemoteData: " + gameConfig);

                String resKey = gameConfig.optString("res", "");
                if (resKey.isEmpty()) {
                    Log.w("GameManager", "setRemoteData: JSON object missing 'res' field. Skipping.");
                    continue; // 跳过当前无效的项，处理下一项
                }
                // 在内存中查找游戏Object，接口里没有的游戏跳过
                GameInfo gameItem = gameItems.get(resKey);
                if (gameItem != null) {
                    // 修改内存中的游戏配置
                    // 读取配置
                    gameItem.intersDelay = gameConfig.optDouble("inters_delay", gameItem.intersDelay);
                    gameItem.gameName = gameConfig.optString("name", gameItem.gameName);
                    gameItem.sort = gameConfig.optInt("sort", gameItem.sort);

                    Log.d("GameManager", gameItem.res + "::inters_delay:" + gameItem.intersDelay);
                }
            }
        } catch (JSONException e) {
            Log.e("GameManager", "setRemoteData: JSONException: " + e.getMessage());
            ReportManager.reportError("GameManager", "setRemoteData", e.toString());
        }
    }

    // 显示loading界面
    private static void showSplash(GameInfo gameItem) {
        AppCompatActivity activity = MainActivity.instance;
        Button moreGameButton = activity.findViewById(R.id.more_game_button);
        Button adsButton = activity.findViewById(R.id.ads_button);
        // In the hall, this method changes nothing.
        if (!isHallScene()) {
            View loadView = activity.findViewById(R.id.game_load_view);
            loadView.setVisibility(View.VISIBLE);
            loadView.setAlpha(1f);
            View icon = activity.findViewById(R.id.game_icon);
            Log.e("GameManager", "game-showSplash:R.drawable." + currentScene.toLowerCase() + "_icon");
            // Example: scene "Puzzle" looks up "R.drawable.puzzle_icon". A result of 0 means no
            // such drawable: it is reported, and the icon keeps its previous background.
            int backgroundResource = ResourceUtils
                    .getResourceID(activity, "R.drawable." + currentScene.toLowerCase() + "_icon");
            if (backgroundResource == 0) {
                ReportManager.reportError("GameManager", "showSplash",
                        "backgroundResource::R.drawable." + currentScene.toLowerCase() + "_icon");
            } else {
                icon.setBackgroundResource(backgroundResource);
            }
            TextView title = activity.findViewById(R.id.game_title);
            title.setText(gameItem.gameName);

            View downloadingIcon = activity.findViewById(R.id.down_loading);
            // The spinner rotates once per second, linearly and without end; nothing in this class
            // stops it.
            ObjectAnimator rotate = ObjectAnimator.ofFloat(downloadingIcon, "rotation", 0f, 360f);
            rotate.setDuration(1000); // 1秒
            rotate.setRepeatCount(ObjectAnimator.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.start();

            moreGameButton.setVisibility(View.GONE);
            adsButton.setVisibility(View.GONE);
        }
    }

    // 根据key返回id
    public static int getGameId(String dataKey) {
        GameInfo gameItem = getGameItem(dataKey);
        if (gameItem != null) {
            return gameItem.gameId;
        }
        // -1 marks an unknown key.
        return -1;
    }

    // 根据数据构建url
    public static String buildGameUrl(GameInfo gameInfo) {
        // pad 源且已下载时使用本地文件路径，否则使用 https://localhost/pack/
        String home = "https://localhost/pack/";
        if (gameInfo.source.equals("pad")) {
            String bundle = HelperInterface.getAssetPath(gameInfo.res);
            if (bundle != null && !bundle.isEmpty()) {
                // Try local native file path first
                home = "file://" + bundle + "/";
            }
        }

        String url;
        // 判断exUrl
        if (gameInfo.exUrl.isEmpty()) {
            url = home + gameInfo.res + "/index.html?gameName=" + gameInfo.res;
        } else {
            // 如果包含/index.html则需要加上&gameName，否则直接拼接后面的
            if (gameInfo.exUrl.contains("/index.html")) {
                // An exUrl containing "/index.html" is treated as a path under home that carries
                // its own query, so gameName is joined with "&".
                url = home + gameInfo.exUrl + "&gameName=" + gameInfo.res;
            } else {
                // 如果不以&开始，则加上
                if (!gameInfo.exUrl.startsWith("&")) {
                    // The prefixed value is written back into gameInfo, so later builds find the
                    // "&" and do not add another.
                    gameInfo.exUrl = "&" + gameInfo.exUrl;
                }
                url = home + gameInfo.res + "/index.html?gameName=" + gameInfo.res + gameInfo.exUrl;
            }
        }

        Log.d("GameManager", "getUrlByKey: " + gameInfo);

        // Add engine to URL
        String engine = gameInfo.engine;
        // A Java null engine, or the literal text "null", leaves out the engineUrl parameter.
        if (engine != null && !engine.equals("null")) {
            url += "&engineUrl=https://localhost/eg/" + engine;
        }
        Log.d("GameManager", "getUrlByData:" + gameInfo.res + " url:" + url);
        return url;
    }

    public static GameInfo getGameItem(String dataKey) {
        // Returns null for an unknown key.
        return gameItems.get(dataKey);
    }

    public static Collection<GameInfo> getGameItems() {
        // This is a view of the map in place at call time.
        return gameItems.values();
    }

    // 设置屏幕方向
    public static void setOrientation(String orientation) {
        // Any value other than "portrait" or "landscape" leaves the orientation unchanged.
        if (orientation.equals("portrait")) {
            MainActivity.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation.equals("landscape")) {
            MainActivity.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public static void reportPromoteShow(String inputUrl) {
        // The work runs on a new thread. enqueue is asynchronous, so both callbacks run on OkHttp
        // threads, and a success closes the response. inputUrl must not already have a query
        // string, since "?" is appended.
        new Thread(() -> {
            String gaid = HelperInterface.getGaid();
            String siteId = MainActivity.instance.getPackageName();
            String url = inputUrl + "?" + "tenjin_parameter_0=" + gaid + "&" + "site_id=" + siteId;

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("promote show report tenjin fail: " + call);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.d("promote show report tenjin success");
                    response.close();
                }
            });
        }).start();
    }

    // 非 im 时上报并退出应用
    public static void exitUnlessIm(String code, String errorType, String supportInfo) {
        Boolean need;
        // Only "im" keeps the app running. Any other value reports code, "down:" and errorType,
        // then System.exit(0) ends the process.
        if (supportInfo.equals("im")) {
            need = true;
        } else {
            need = false;
        }
        if (!need) {
            ReportManager.reportError(code, "down:", errorType);
            System.exit(0);
        }
    }

}
