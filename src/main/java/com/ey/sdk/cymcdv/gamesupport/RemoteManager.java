/*
 * Builds the game's configuration from the bundled asset, from remote data and from a stored copy
 * of the remote config. initRemoteManager applies the asset for users who have no stored remote
 * config, then asks the helper for remote data. loadRemoteConfig handles that data once per
 * process. It applies the ad switch and game list, applies the remote config and stores it the
 * first time. It then rebuilds the AdManager delay tables from the GameConfig values now in place.
 * applyRemoteConfig copies the known keys into GameConfig fields and leaves absent keys at their
 * current values.
 */
package com.ey.sdk.cymcdv.gamesupport;

import android.text.TextUtils;

import com.example.hello.MainActivity;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.dalrevex.sdk.cymcdv.helper.HelperInterface;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 /**
  * Loads configuration in order: the bundled asset until a remote load has brought a remote
  * config once, then remote data.
  */
 public class RemoteManager {

        /**
         * Set on first entry to loadRemoteConfig, so later calls in the same process do nothing.
         */
        private static boolean remoteLoaded = false;
        /**
         * Read once in initRemoteManager; it chooses both whether the asset loads and which branch
         * loadRemoteConfig takes.
         */
        private static boolean remoteFromStorage = false;

        public static void initRemoteManager() {
            Log.d("RemoteManager", "init");

            // The flag is stored once a remote response with a remote config is applied. From then
            // on the bundled asset is skipped and the stored remoteConfig string is used instead.
            remoteFromStorage = StoreUtils.getBoolean(MainActivity.instance, "getRemoteFlag", false);

            if (!remoteFromStorage) {
                loadLocalConfig();
            }

            HelperInterface.reqRemoteConfig();
        }

        public static void loadRemoteConfig(){
            // The guard is set before the try, so a failed load is not retried in this process.
            if (remoteLoaded) return;
            remoteLoaded = true;
            try {
                String data = HelperInterface.getAllRemoteConfig();
                android.util.Log.d("RemoteManager", "getRemoteConfig: " + data);

                if (data != null) {
                    JSONObject obj = new JSONObject(data);
                    // First-time users take the remote config from the response; users with a
                    // stored config keep applying that stored string and ignore any newer
                    // remoteConfig in the response.
                    if (!remoteFromStorage) {
                        Log.d("RemoteManager", "reqRemoteConfig-newuser:" + obj);
                        applyStartData(obj);
                        if (obj.has("remoteConfig")) {
                            String remoteConfig = obj.optString("remoteConfig");
                            Log.d("RemoteManager", "remoteConfig:" + remoteConfig);
                            // The string is stored even when empty, but the flag is set only for a
                            // non-empty value, so an empty config leaves the user on the asset
                            // path.
                            StoreUtils.putString(MainActivity.instance, "remoteConfig", remoteConfig);
                            if (!TextUtils.isEmpty(remoteConfig)) {
                                StoreUtils.putBoolean(MainActivity.instance, "getRemoteFlag", true);
                                applyRemoteConfig(remoteConfig);
                            }
                        }
                        // GameConfig.version holds the remote VERSION if one was just applied, and
                        // otherwise the asset or default value.
                        HelperInterface.setUserProperty("{\"remote_version\":\"" + GameConfig.version + "\"}");
                    } else {
                        String remoteConfigStr = StoreUtils.getString(MainActivity.instance, "remoteConfig");
                        if (!TextUtils.isEmpty(remoteConfigStr)) {
                            applyRemoteConfig(remoteConfigStr);
                        }
                        applyStartData(obj);
                    }
                }

                // This runs even when data is null, so the delay tables are rebuilt from whatever
                // GameConfig holds; a parse error above skips it.
                initAdRemote();

            } catch (Exception e) {
                Log.e("RemoteManager", "init:" + e.toString());
                ReportManager.reportError("RemoteManager", "init", e.toString());
            }
        }

        private static void initAdRemote() {
            AdManager.initRemote();
        }

        private static void loadLocalConfig() {
            Log.d("RemoteManager", "initLocalData ");
            try {
                // The asset uses the same keys as the remote config and is applied through the
                // same method.
                InputStream is = MainActivity.instance.getAssets().open("w3/remoteConfig.json");
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                String initData = new String(buffer, StandardCharsets.UTF_8);
                Log.d("RemoteManager", "initLocalData:" + initData);
                applyRemoteConfig(initData);
            } catch (Exception e) {
                Log.e("RemoteManager", "initLocalData-error:" + e);
                ReportManager.reportError("RemoteManager", "initLocalData", e.toString());
            }
        }


        /**
         * Supplies the Base64 text that ProductManager.getSigningHash decodes into a MessageDigest
         * algorithm name.
         */
        public static String getConfigKey() {
            char[] chars = {'U', '0', 'h', 'B'};
            return new String(chars);
        }

        private static void applyStartData(JSONObject obj) {
            Log.d("RemoteManager", "setAppStartData");
            applyAdSwitch(obj);
            applyGameList(obj);
        }

        private static void applyAdSwitch(JSONObject obj) {
            boolean hasAdSwitch = obj.has("AdSwitch");
            Log.d("RemoteManager", "setRemoteAdSwitch,obj.has(AdSwitch):" + hasAdSwitch);
            if (hasAdSwitch) {
                // adEnabled changes only when the key is present; a value that cannot be read as a
                // boolean falls back to true.
                boolean adSwitch = obj.optBoolean("AdSwitch", true);
                Log.d("RemoteManager", "AdSwitch:" + adSwitch);
                AdManager.adEnabled = adSwitch;
            }
        }

        private static void applyRemoteConfig(String data) {
            try {
                JSONObject remote_obj = new JSONObject(data);
                // Each field keeps its current value when its key is absent, so {"INTERS_DELAY":2}
                // sets intersDelay to 2.0 and leaves the rest unchanged. Invalid JSON changes
                // nothing.
                GameConfig.version = remote_obj.optString("VERSION", GameConfig.version);
                GameConfig.hallSort = remote_obj.optString("HALL_SORT", GameConfig.hallSort);
                GameConfig.intersDelay = remote_obj.optDouble("INTERS_DELAY", GameConfig.intersDelay);
                GameConfig.newUserAppStartInters = remote_obj.optDouble("NEW_USER_APP_START_INTERS", GameConfig.newUserAppStartInters);
                GameConfig.oldUserAppStartInters = remote_obj.optDouble("OLD_USER_APP_START_INTERS", GameConfig.oldUserAppStartInters);
                GameConfig.gameIntersInterval = remote_obj.optDouble("GAME_INTERS_INTERVAL", GameConfig.gameIntersInterval);
                GameConfig.backHomeIntersGradByDay = remote_obj.optString("BACK_HOME_INTERS_GRAD_BY_DAY", GameConfig.backHomeIntersGradByDay);
                GameConfig.intersGrad = remote_obj.optString("INTERS_GRAD", GameConfig.intersGrad);
                GameConfig.reviewDelaySeconds = remote_obj.optDouble("REVIEW_SEC", GameConfig.reviewDelaySeconds);
                GameConfig.gameStartIntersTime = remote_obj.optDouble("GAME_START_INTERS_TIME", GameConfig.gameStartIntersTime);
            } catch (JSONException e) {
                Log.e("RemoteManager", "initRemoteConfig:" + e.toString());
                ReportManager.reportError("RemoteManager", "initRemoteConfig", e.toString());
            }
        }

        private static void applyGameList(JSONObject obj) {
            boolean hasGameList = obj.has("gameList");
            Log.d("RemoteManager", "setGameList,obj.has(gameList):" + hasGameList);
            if (hasGameList) {
                // optJSONArray returns null when gameList is not an array, and then the game list
                // is left as it is.
                JSONArray gameList = obj.optJSONArray("gameList");
                if (gameList != null) {
                    Log.d("RemoteManager", "setGameList:" + gameList.toString());
                    GameManager.applyRemoteData(gameList);
                }
            }
        }


    }
