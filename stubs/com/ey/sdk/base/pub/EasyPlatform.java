/*
 * A lazily created singleton keeps the activity and listener given to initSDK, so initSDK must run
 * before any call that uses either. Billing, sign-in and snapshot results reach the listener
 * synchronously inside the call, while reqCloudConfig and requestAssetDelivery post theirs to the
 * main looper. The catalogue and remote config files are read again on every call. A missing
 * property, an unreadable file or bad JSON falls back to an empty array or object. The install id
 * and the saved snapshot are kept through StoreUtils under fixed keys, and onDestroy shuts down
 * RewardControl only when its instance is set.
 */
package com.ey.sdk.base.pub;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.listener.ICloudConfigListener;
import com.ey.sdk.base.listener.IEasyListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;
import com.ey.sdk.base.reward.RewardControl;
import com.ey.sdk.base.service.SDKManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad/billing/sign-in SDK's platform. Billing answers unpaid unless a test calls
 * setPaid(true); sign-in gives a guest. The store's catalogue and the remote config are the files
 * named by the system properties easy.products and easy.remote.config. Device calls are real
 * Android calls.
 */
public class EasyPlatform {
    private static final String TAG = "EasyPlatform";
    private static final int PUSH_REQUEST_CODE = 1001;
    private static final Set<String> EU_EEA_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"));
    private static EasyPlatform instance;

    private Activity activity;
    private IEasyListener listener;
    private boolean paid = false;

    public static EasyPlatform getInstance() {
        if (instance == null) {
            instance = new EasyPlatform();
        }
        return instance;
    }

    public void initSDK(Activity activity, IEasyListener listener) {
        Log.d(TAG, "initSDK");
        this.activity = activity;
        this.listener = listener;
        SDKManager.getInstance().setMainActivity(activity);
    }

    /**
     * Makes the store answer purchases as paid. Only a test calls it.
     */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    private static String readSetting(String property, String none) {
        String path = System.getProperty(property);
        if (path == null || path.isEmpty()) {
            return none;
        }
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, property + ":" + e);
            return none;
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /******billing******/
    public void pay(EasyOrder order) {
        Log.d(TAG, "pay:" + order.getProductID());
        if (paid) {
            order.setState(true);
            order.setToken(UUID.randomUUID().toString());
            listener.onPaySuccess(order);
        } else {
            order.setState(false);
            order.setCode(3);
            order.setMsg("billing unavailable, nothing was paid");
            listener.onPayFailed(order);
        }
    }

    private JSONArray catalogue() {
        try {
            return new JSONArray(readSetting("easy.products", "[]"));
        } catch (JSONException e) {
            Log.e(TAG, "easy.products:" + e);
            return new JSONArray();
        }
    }

    public void queryProducts() {
        listener.onQueryResult("inapp", catalogue().length() > 0);
    }

    public String getProductInfo() {
        return catalogue().toString();
    }

    public void querySubStatus() {
        listener.onQueryResult("sub", false);
    }

    public String getAllSubInfo() {
        return "[]";
    }

    /******remote config******/
    private JSONObject remoteConfig() {
        try {
            return new JSONObject(readSetting("easy.remote.config", "{}"));
        } catch (JSONException e) {
            Log.e(TAG, "easy.remote.config:" + e);
            return new JSONObject();
        }
    }

    public void reqCloudConfig(ICloudConfigListener callback) {
        JSONObject config = remoteConfig();
        post(() -> callback.onResult(config));
    }

    public String getCloudConfig(String name) {
        Object value = remoteConfig().opt(name);
        return value == null ? null : value.toString();
    }

    /******analytics******/
    public void track(int level, String name, JSONObject params) {
        Log.i(TAG, "track level:" + level + " event:" + name + " data:" + params);
    }

    public void trackUserSet(String property) {
        Log.i(TAG, "trackUserSet data:" + property);
    }

    /******asset packs******/
    private File packDir(String name) {
        return new File(activity.getFilesDir(), name);
    }

    public void requestAssetDelivery(String name) {
        Log.d(TAG, "requestAssetDelivery:" + name);
        // 4 = completed, 5 = failed (the pack's folder can't be made)
        String code = packDir(name).mkdirs() || packDir(name).isDirectory() ? "4" : "5";
        String data = "{\"packName\":" + JSONObject.quote(name) + "}";
        post(() -> listener.onPadResult(code, data));
    }

    public String getAssetPath(String name) {
        File dir = packDir(name);
        return !name.isEmpty() && dir.isDirectory() ? dir.getAbsolutePath() : "";
    }

    public void removePack(String name) {
        Log.d(TAG, "removePack:" + name + " " + packDir(name).delete());
    }

    public void cancelPack(String name) {
        Log.d(TAG, "cancelPack:" + name);
    }

    /******device and system******/
    private NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public String getNetWorkType() {
        if (!isNetworkConnected()) {
            return "none";
        }
        return activeNetwork().getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public String getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("release", Build.VERSION.RELEASE);
            info.put("sdk", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            Log.e(TAG, "getDeviceInfo:" + e);
        }
        return info.toString();
    }

    public void openWifiSetting() {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public void openPhoneSetting() {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public void startAppStore(String sku) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + sku)));
    }

    public void shareMessage(String message) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivity(Intent.createChooser(send, null));
    }

    public boolean isEuRegion() {
        return EU_EEA_COUNTRIES.contains(Locale.getDefault().getCountry());
    }

    /**
     * An id made once per install and kept.
     */
    public synchronized String getGaid() {
        String gaid = StoreUtils.getString(activity, "easy_gaid");
        if (gaid.isEmpty()) {
            gaid = UUID.randomUUID().toString();
            StoreUtils.putString(activity, "easy_gaid", gaid);
        }
        return gaid;
    }

    /**
     * True while notifications are off.
     */
    public boolean isPushPermission() {
        return activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
    }

    public void openPush() {
        activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PUSH_REQUEST_CODE);
    }

    /******sign-in and Play Games: a guest******/
    public void login() {
        Log.d(TAG, "login");
        listener.onLoginResult(new UserInfo());
    }

    public void loginGooglePlayGame() {
        Log.d(TAG, "loginGooglePlayGame");
        listener.onLoginResult(new UserInfo());
    }

    public void saveSnapshot(String data) {
        StoreUtils.putString(activity, "easy_snapshot", data);
        listener.onSnapshotResult("save", "0", data);
    }

    public void loadSnapshot() {
        listener.onSnapshotResult("load", "0", StoreUtils.getString(activity, "easy_snapshot"));
    }

    /******only logged******/
    public void showReviewAlert() {
        Log.d(TAG, "showReviewAlert");
    }

    public void showPrivacyOptions() {
        Log.d(TAG, "showPrivacyOptions");
    }

    public void pushMessage(String data) {
        Log.d(TAG, "pushMessage:" + data);
    }

    public String getCrossList(String game, int count) {
        return "[]";
    }

    public void crossAction(String game, String status, String userId, String token) {
        Log.d(TAG, "crossAction:" + game + " " + status);
    }

    public String getRewardMessage(String rewardKey) {
        return "";
    }

    public void submitScore(String leaderboardId, String score) {
        Log.d(TAG, "submitScore:" + leaderboardId + " " + score);
    }

    public void showLeaderboard(String leaderboardId) {
        Log.d(TAG, "showLeaderboard:" + leaderboardId);
    }

    public String getUpdateInfo() {
        return "";
    }

    public void startUpdate() {
        Log.d(TAG, "startUpdate");
    }

    /******lifecycle******/
    public void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onRestart() {
        Log.d(TAG, "onRestart");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (RewardControl.instance != null) {
            RewardControl.instance.shutdown();
        }
    }

    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult:" + requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult:" + requestCode);
    }
}
