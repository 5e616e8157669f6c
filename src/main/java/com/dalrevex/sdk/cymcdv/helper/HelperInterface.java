/*
 * Bridges callers to the EasyPlatform and EasyAdPlaform singletons and returns SDK events to them.
 * init stores the activity and a HelperListener, registers an ad listener and starts the SDK with
 * an event listener. From then on, ad, pay, login, query, pad and snapshot events become JSON
 * strings that sendCallback passes to listener.callToCordova under one of the CALLBACK_ names.
 * Most other static methods forward calls to the SDK, and ad show and hide requests run on the UI
 * thread. init must run before anything that uses mActivity or sends a callback, because both
 * fields start out null.
 */
package com.dalrevex.sdk.cymcdv.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.listener.IEasyListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;
import com.ey.sdk.base.plugins.ad.cons.AdType;
import com.ey.sdk.base.pub.EasyAdPlaform;
import com.ey.sdk.base.pub.EasyPlatform;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperInterface {
    private static final String TAG = "CordovaHelper";
    /**
     * Each CALLBACK_ value is passed as the name argument of callToCordova, and the receiver must
     * match it exactly; CALLBACK_PAD starts with a lowercase letter, unlike the others.
     */
    public static final String CALLBACK_ADS = "OnAdResult";
    public static final String CALLBACK_LOGIN = "OnLoginSuc";
    public static final String CALLBACK_PAY = "OnPaySuc";
    public static final String CALLBACK_SUB = "OnSubResult";
    public static final String CALLBACK_PRODUCT = "OnProductResult";
    public static final String CALLBACK_REMOTE = "OnRemoteResult";
    public static final String CALLBACK_PAD = "onPadResult";
    public static final String CALLBACK_SNAPSHOT = "OnSnapshotResult";
    /**
     * Set when a rewarded ad reports its reward and cleared when that ad closes, so the reward is
     * reported to the caller at close time rather than when the SDK fires it.
     */
    private static boolean isReward = false;

    /**
     * Last remote config received by reqRemoteConfig, minus the stripped keys; it stays null until
     * one request succeeds.
     */
    private static JSONObject remoteData = null;

    /**
     * Set only by init; phoneVibrate, getLanguage and the ad show and hide methods dereference it,
     * so calling them before init throws a NullPointerException.
     */
    private static Activity mActivity = null;
    /**
     * Receives every callback through sendCallback; a callback sent before init throws a
     * NullPointerException.
     */
    private static HelperListener listener = null;

    /**
     * Registers both listeners before any SDK call can produce events. Calling it again replaces
     * the stored activity and listener for all later callbacks.
     */
    public static void init(Activity activity, HelperListener listener) {
        mActivity = activity;
        HelperInterface.listener = listener;

        EasyAdPlaform.getInstance().setListener(new IAdListener() {
            @Override
            public void onAdShow(String adType) {
                Log.d(TAG, adType + " ============================ onAdShow");
                // Only show, click and close (plus the derived reward) are sent to the caller;
                // ready and failed events are just logged.
                sendCallbackAd("onAdShow", adType);
            }

            @Override
            public void onAdReady(String adType) {
                Log.d(TAG, adType + " ============================ onAdReady");
            }

            @Override
            public void onAdFailed(String adType, String msg) {
                Log.d(TAG, adType + " ============================ onAdFailed");
            }

            @Override
            public void onAdClick(String adType) {
                Log.d(TAG, adType + " ============================ onAdClick");
                sendCallbackAd("onAdClick", adType);
            }

            @Override
            public void onAdClose(String adType) {
                Log.d(TAG, adType + " ============================ onAdClose");
                // The SDK's onAdReward only sets isReward, and this branch turns it into the
                // caller's onAdReward event. For a rewarded video the caller receives onAdReward
                // then onAdClose. If the user closes without earning, only onAdClose arrives.
                // Resetting the flag first stops a later close from repeating the reward.
                if (adType.equals(AdType.Reward.getAdType()) && isReward) {
                    isReward = false;
                    sendCallbackAd("onAdReward", adType);
                }
                sendCallbackAd("onAdClose", adType);
            }

            @Override
            public void onAdReward(String adType) {
                Log.d(TAG, adType + " ============================ onAdReward");
                isReward = true;
            }
        });

        EasyPlatform.getInstance().initSDK(activity, new IEasyListener() {
            @Override
            public void onPaySuccess(EasyOrder orderInfo) {
                Log.d(TAG, "sdk pay success. cp order id:" + orderInfo.getCpOrderID());
                sendPayResult(orderInfo, true);
            }

            @Override
            public void onPayFailed(EasyOrder orderInfo) {
                sendPayResult(orderInfo, false);
            }

            @Override
            public void onQueryResult(String type, boolean state) {
                Log.d(TAG, "reqSubStatus ==============================type" + type + " flag:" + state);
                // type "sub" goes to OnSubResult; any other type, including null, goes to
                // OnProductResult. The boolean is sent as the text "true" or "false".
                if(type != null && type.equals("sub")){
                    sendCallback(CALLBACK_SUB, String.valueOf(state));
                } else {
                    sendCallback(CALLBACK_PRODUCT, String.valueOf(state));
                }
            }

            @Override
            public void onLoginResult(UserInfo userInfo) {
                Log.d(TAG,"login ============================== "+userInfo.toString());
                // An empty or null uid is replaced with the fixed value test, so the login
                // callback always carries a userId.
                if(TextUtils.isEmpty(userInfo.getUid())){
                    userInfo.setUid("test");
                }
                sendLoginResult(userInfo);
            }

            @Override
            public void onPadResult(String type, String data) {
                sendPadResult(type, data);
            }

            @Override public void onSnapshotResult(String action, String code, String data) {
                sendSnapshotResult(action, code, data);
            }
        });
    }

    public static void login(){
        Log.d(TAG, " ============================ login");
        EasyPlatform.getInstance().login();
    }

    /**
     * eventValue must parse as a JSON object string such as {"level":3}. Anything else, including
     * an empty string, is logged and the event is dropped without tracking.
     */
    public static void reportEvent(int target,String eventName, String eventValue) {
        if (TextUtils.isEmpty(eventName)) return;
        JSONObject eventParams = null;
        try {
            eventParams = new JSONObject(eventValue);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Log.d(TAG, "level:"+target+"reportEvent:" + eventName + ":" + eventParams);
        EasyPlatform.getInstance().track(target,eventName,eventParams);
    }

    /**
     * Same parsing and early returns as the overload above, but passes 10 as the target to track.
     */
    public static void reportEvent(String eventName, String eventValue) {
        if (TextUtils.isEmpty(eventName)) return;
        JSONObject eventParams = null;
        try {
            eventParams = new JSONObject(eventValue);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Log.d(TAG, "reportEvent:" + eventName + ":" + eventParams);
        EasyPlatform.getInstance().track(10,eventName,eventParams);
    }

    /**
     * A numeric state is used as milliseconds, so "200" vibrates for 200 ms. A non-numeric state
     * gives 50 ms for "short" and 500 ms for any other text, such as "long".
     */
    public static void phoneVibrate(String state){
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        try {
            int time = Integer.parseInt(state);
            vibrator.vibrate(time);
        }catch (NumberFormatException e){
            if(state.equals("short")){
                vibrator.vibrate(50);
            }else{
                vibrator.vibrate(500);
            }
        }
    }

    public static String getLanguage(){
        // Returns only the language part of the configured locale, for example "en", with no
        // region.
        String language = mActivity.getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG,"getLanguage:"+language);
        return language;
    }

    /**
     * A null from the SDK becomes an empty string, so callers never receive null for a missing
     * key.
     */
    public static String getRemoteConfig(String name){
        Log.d(TAG,  " ============================ getRemoteConfig name：" + name);
        String remote = EasyPlatform.getInstance().getCloudConfig(name);
        if(remote != null) {
            return remote;
        }
        return "";
    }

    public static void reqRemoteConfig(){
        Log.d(TAG, " ============================ reqRemoteConfig");
        // The callback parses the result's string form as a JSON object, removes the three keys
        // below, caches what remains in remoteData and sends the same text under OnRemoteResult. A
        // parse failure is only printed, so neither the cache nor the caller is updated.
        EasyPlatform.getInstance().reqCloudConfig(result -> {
            try {
                Log.d(TAG,"reqRemoteConfig:"+result);
                JSONObject remote = new JSONObject(result.toString());
                if (remote.has("Direct_sold_resources"))
                    remote.remove("Direct_sold_resources");
                if (remote.has("Direct_sold_control"))
                    remote.remove("Direct_sold_control");
                if (remote.has("promote_data"))
                    remote.remove("promote_data");
                remoteData = remote;
                Log.d(TAG,"reqRemoteConfig remove:"+remoteData);
                sendCallback(CALLBACK_REMOTE,remote.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns null until a reqRemoteConfig response has been parsed; after that it returns the
     * filtered config from the most recent success.
     */
    public static String getAllRemoteConfig() {
        if(remoteData != null){
            return remoteData.toString();
        }else
            return null;
    }

    public static void requestAssetDelivery(String name){
        EasyPlatform.getInstance().requestAssetDelivery(name);
    }

    public static String getAssetPath(String name){
        return EasyPlatform.getInstance().getAssetPath(name);
    }

    public static void removePack(String name){
        EasyPlatform.getInstance().removePack(name);
    }

    public static void cancelPack(String name){
        EasyPlatform.getInstance().cancelPack(name);
    }

    public static void showReviewAlert(){
        Log.d(TAG, " ============================ showReviewAlert");
        EasyPlatform.getInstance().showReviewAlert();
    }

    public static void startAppStore(String sku){
        Log.d(TAG,"startAppStore:"+sku);
        EasyPlatform.getInstance().startAppStore(sku);
    }

    public static boolean isNetworkConnected(){
        return EasyPlatform.getInstance().isNetworkConnected();
    }

    public static void setUserProperty(String property){
        Log.d(TAG,"setUserProperty: "+property);
        EasyPlatform.getInstance().trackUserSet(property);
    }

    /**
     * parsePayParams always returns an order, so a malformed jsonStr still reaches the SDK pay
     * call with whatever fields were set before parsing stopped.
     */
    public static void pay(String jsonStr) {
        Log.d(TAG,  " ============================ pay json：" + jsonStr);
        EasyPlatform.getInstance().pay(parsePayParams(jsonStr));
    }

    public static void reqProductInfo(){
        Log.d(TAG, " ============================ reqProductInfo");
        EasyPlatform.getInstance().queryProducts();
    }

    public static void reqPaySubInfo(){
        Log.d(TAG,"reqPaySubInfo");
        EasyPlatform.getInstance().querySubStatus();
    }

    public static String getAllPaySubInfo(){
        Log.d(TAG, " ============================ getAllPaySubInfo");
        return EasyPlatform.getInstance().getAllSubInfo();
    }

    public static String getProductInfo(){
        Log.d(TAG, " ============================ getProductInfo");
        return EasyPlatform.getInstance().getProductInfo();
    }

    public static String getNetworkType(){
        return EasyPlatform.getInstance().getNetWorkType();
    }

    public static String getDeviceInfo(){
        return EasyPlatform.getInstance().getDeviceInfo();
    }

    public static void openWifiSettings(){
        Log.d(TAG,"openWifiSettings");
        EasyPlatform.getInstance().openWifiSetting();
    }

    public static void openPhoneSettings(){
        Log.d(TAG,"openPhoneSettings");
        EasyPlatform.getInstance().openPhoneSetting();
    }

    public static void showPrivacyOptions(){
        EasyPlatform.getInstance().showPrivacyOptions();
    }

    public static String getGaid(){
        return EasyPlatform.getInstance().getGaid();
    }

    public static boolean isEURegion(){
        return EasyPlatform.getInstance().isEuRegion();
    }

    public static boolean isPushPermission() {
        return EasyPlatform.getInstance().isPushPermission();
    }

    public static void openPush() {
        EasyPlatform.getInstance().openPush();
    }

    public static void pushMessage(String data){
        EasyPlatform.getInstance().pushMessage(data);
    }

    public static String getCrossList(String game, int count){
        return EasyPlatform.getInstance().getCrossList(game, count);
    }

    public static void crossAction(String game, String status, String userId, String token){
        EasyPlatform.getInstance().crossAction(game, status, userId, token);
    }

    public static String getRewardMessage(String rewardKey){
        return EasyPlatform.getInstance().getRewardMessage(rewardKey);
    }

    public static void loadSnapshot(){
        EasyPlatform.getInstance().loadSnapshot();
    }

    public static void saveSnapshot(String saveData){
        EasyPlatform.getInstance().saveSnapshot(saveData);
    }

    public static void loginGooglePlayGame(){
        EasyPlatform.getInstance().loginGooglePlayGame();
    }

    public static void submitScore(String leaderboardId, String score){
        EasyPlatform.getInstance().submitScore(leaderboardId, score);
    }

    public static void showLeaderboard(String leaderboardId){
        EasyPlatform.getInstance().showLeaderboard(leaderboardId);
    }

    public static String getUpdateInfo(){
        return EasyPlatform.getInstance().getUpdateInfo();
    }

    public static void startUpdate(){
        EasyPlatform.getInstance().startUpdate();
    }

    public static void shareMessage(String message){
        EasyPlatform.getInstance().shareMessage(message);
    }

    public static void showSplash(){
        Log.d(TAG, " ============================ showSplash");
        // Ad show and hide calls are posted to the UI thread, so callers on other threads can use
        // them. The ready flags below query the SDK directly on the calling thread.
        mActivity.runOnUiThread(() -> EasyAdPlaform.getInstance().show(AdType.Splash,""));
    }

    public static void showBanner(){
        Log.d(TAG, " ============================ showBanner");
        mActivity.runOnUiThread(() -> EasyAdPlaform.getInstance().show(AdType.Banner, ""));
    }

    public static void hideBanner(){
        Log.d(TAG, " ============================ hideBanner");
        mActivity.runOnUiThread(() -> EasyAdPlaform.getInstance().hide(AdType.Banner));
    }

    public static void showInters(String name){
        Log.d(TAG, " ============================ showInters");
        mActivity.runOnUiThread(() -> EasyAdPlaform.getInstance().show(AdType.Inters, name));
    }

    public static boolean getIntersFlag(){
        Log.d(TAG, " ============================ getIntersFlag");
        return EasyAdPlaform.getInstance().isReady(AdType.Inters);
    }

    public static void showVideo(String name){
        Log.d(TAG, " ============================ showVideo");
        // A reward for this video reaches the caller only through the onAdClose handling
        // registered in init.
        mActivity.runOnUiThread(() -> EasyAdPlaform.getInstance().show(AdType.Reward, name));
    }

    public static boolean getVideoFlag(){
        Log.d(TAG, " ============================ getVideoFlag");
        return EasyAdPlaform.getInstance().isReady(AdType.Reward);
    }

    public static void showNativeAd(String name){
        Log.d(TAG, " ============================ showNativeAd");
        mActivity.runOnUiThread(() -> EasyAdPlaform.getInstance().show(AdType.Native, name));
    }

    public static void hideNativeAd(){
        Log.d(TAG, " ============================ hideNativeAd");
        mActivity.runOnUiThread(() -> EasyAdPlaform.getInstance().hide(AdType.Native));
    }

    public static boolean getNativeFlag(){
        Log.d(TAG, " ============================ getNativeFlag");
        return EasyAdPlaform.getInstance().isReady(AdType.Native);
    }

    public static boolean getPatchFlag(){
        Log.d(TAG, "getPatchFlag ============================ ");
        return false;
    }

    public static void showTemplateAd(String name){
        Log.d(TAG, " ============================ showTemplateAd");
        mActivity.runOnUiThread(() -> EasyAdPlaform.getInstance().show(AdType.Template,name));
    }

    public boolean getTemplateFlag(){
        Log.d(TAG, "getTemplateFlag ============================ ");
        return EasyAdPlaform.getInstance().isReady(AdType.Template);
    }

    public void hideTemplateAd(){
        Log.d(TAG, " ============================ hideTemplateAd");
        mActivity.runOnUiThread(() -> EasyAdPlaform.getInstance().hide(AdType.Template));
    }

    /**
     * productId is required: without it getString throws, and the order keeps none of the values
     * below, including the generated cp order id. productName and productDesc default to empty.
     * price defaults to 0 when missing or not a number, and optInt also accepts numeric text such
     * as "12".
     */
    public static EasyOrder parsePayParams(String json){
        EasyOrder orderInfo  = new EasyOrder();
        try {
            JSONObject jsonObject = new JSONObject(json);
            orderInfo.setProductID(jsonObject.getString("productId"));
            orderInfo.setProductName(jsonObject.optString("productName", ""));
            orderInfo.setProductDesc(jsonObject.optString("productDesc", ""));
            orderInfo.setPrice(jsonObject.has("price") ? jsonObject.optInt("price") : 0);
            String uuid = UUID.randomUUID().toString();
            // Removing the dashes leaves 32 hex digits, so 123e4567-e89b-12d3-a456-426614174000
            // becomes ORD123e4567e89b12d3a456426614174000. A new id is made on every call, so
            // retrying the same JSON gives a new order id.
            String orderIdCP = "ORD" + uuid.replaceAll("-", "");
            orderInfo.setCpOrderID(orderIdCP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderInfo;
    }

    public static void sendLoginResult(UserInfo userInfo){
        // putOpt skips null values, so a user with no name or picture gives a JSON object without
        // those keys rather than null entries.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("userId", userInfo.getUid());
            jsonObject.putOpt("username", userInfo.getName());
            jsonObject.putOpt("userpic", userInfo.getProfilePictureUri());
            jsonObject.putOpt("token", userInfo.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendCallback(CALLBACK_LOGIN, jsonObject.toString());
    }

    /**
     * flag comes from the listener method that fired, while state is copied from the order itself.
     * Failed payments also get the SDK's code and msg, for example
     * {"productId":"gold","cpOrderId":"ORD…","state":false,"code":…,"msg":…}.
     */
    public static void sendPayResult(EasyOrder orderInfo, boolean flag){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("productId", orderInfo.getProductID());
            jsonObject.putOpt("cpOrderId", orderInfo.getCpOrderID());
            jsonObject.putOpt("state", orderInfo.isState());
            jsonObject.putOpt("token", orderInfo.getToken());
            if(!flag){
                jsonObject.putOpt("code", orderInfo.getCode());
                jsonObject.putOpt("msg", orderInfo.getMsg());
            }
            sendCallback(CALLBACK_PAY, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The SDK's type argument is sent under the key code, alongside data.
     */
    public static void sendPadResult(String type, String data){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("code", type);
            jsonObject.putOpt("data", data);
            sendCallback(CALLBACK_PAD, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the action, result code and data of a snapshot load or save as one JSON object under
     * OnSnapshotResult.
     */
    public static void sendSnapshotResult(String type, String code, String data){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("type", type);
            jsonObject.putOpt("code", code);
            jsonObject.putOpt("data", data);
            sendCallback(CALLBACK_SNAPSHOT, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every ad event is wrapped as {"eventType":…,"adType":…} and sent under the single name
     * OnAdResult. The caller tells events apart by eventType.
     */
    private static void sendCallbackAd(String eventType, String adType){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("eventType", eventType);
            jsonObject.putOpt("adType", adType);
            sendCallback(CALLBACK_ADS, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendCallback(String name, String data){
        // login and pay results carry tokens, keep them out of the log
        String logData = (CALLBACK_LOGIN.equals(name) || CALLBACK_PAY.equals(name)) ? "<redacted>" : data;
        Log.i(TAG,"sendCallback ========================= name:"+name+",data:"+logData);
        // The listener always receives the unredacted data; only the log line is masked.
        listener.callToCordova(name, data);
    }

    /**
     * Each lifecycle method below must be called by the host activity from its matching callback,
     * so that the SDK sees the same activity state.
     */
    public static void onCreate(Activity mainActivity) {
        Log.d(TAG, "activity onCreate");
        EasyPlatform.getInstance().onCreate(mainActivity);
    }

    public static void onStart() {
        Log.d(TAG, "activity onStart");
        EasyPlatform.getInstance().onStart();
    }

    public static void onRestart() {
        Log.d(TAG, "activity onRestart");
        EasyPlatform.getInstance().onRestart();
    }

    public static void onResume() {
        Log.d(TAG, "activity onResume");
        EasyPlatform.getInstance().onResume();
    }

    public static void onPause() {
        Log.d(TAG, "activity onPause");
        EasyPlatform.getInstance().onPause();
    }

    public static void onStop() {
        Log.d(TAG, "activity onStop");
        EasyPlatform.getInstance().onStop();
    }

    public static void onDestroy() {
        Log.d(TAG, "activity onDestroy");
        EasyPlatform.getInstance().onDestroy();
    }

    public static void onBackPressed() {
        Log.d(TAG, "activity onBackPressed");
        EasyPlatform.getInstance().onBackPressed();
    }

    public static void onNewIntent(Intent intent) {
        Log.d(TAG, "activity onNewIntent");
        EasyPlatform.getInstance().onNewIntent(intent);
    }

    /**
     * Results from activities the SDK started, such as purchase or sign-in screens, reach it only
     * through this forward.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activity onActivityResult");
        EasyPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "activity onRequestPermissionsResult");
        EasyPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
