/*
 * Builds JSON event payloads and sends them through HelperInterface.reportEvent: "game_error" for
 * caught failures, "sub_game" for game load, show and end, and "ue" for hall and button actions.
 * Each report catches its own exceptions and logs them, and most of them also forward them to
 * reportError. runIntegrityCheck creates an instance to reach the key and hash table. It combines
 * the package name with the signing hash from ProductManager, reduces them to an int and compares
 * that int with the table. It then passes "im" on a match, or "mi" otherwise, to
 * GameManager.exitUnlessIm.
 */
package com.ey.sdk.cymcdv.gamesupport;

import com.example.hello.MainActivity;
import com.ey.sdk.base.common.log.Log;
import com.dalrevex.sdk.cymcdv.helper.HelperInterface;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.json.JSONObject;

public class ReportManager {
    static String TAG = "ReportManager";
    /**
     * XOR mask applied to each combined byte in computeHash.
     */
    private final byte key = 76;
    /**
     * Accepted values for computeHash; the check passes when the computed int equals any entry.
     */
    private final int[] hashes = {
        0xc6254c22, 
        0xed62cb25, 
        0x92251c22, 
        0xed62cb25, 
        0x08256722, 
    };
    /**
     * A failure while building or sending the error event is only logged, so reportError never
     * calls itself.
     */
    public static void reportError(String errorFile, String errorMsg, String errorLog) {
        try {
            JSONObject params = new JSONObject();
            params.put("err_file", errorFile);
            params.put("error", errorLog);
            // No line number is known at these call sites, so err_line is always 0.
            params.put("err_line", 0);
            params.put("err_msg", errorMsg);
            HelperInterface.reportEvent("game_error", params.toString());
        } catch (Exception e) {
            Log.e(TAG, "errorReport:" + e);
        }
    }

    public static void reportGameLoad(GameInfo gameInfo, String from_action) {
        try {
            JSONObject params = getGameBaseParams(gameInfo,"icon_click");
            params.put("tab", from_action);
            HelperInterface.reportEvent("sub_game", params.toString());
        } catch (Exception e) {
            Log.e(TAG, "gameLoad:" + gameInfo.gameName + " Exception:" + e);
            reportError(TAG, "gameLoad", e.toString());
        }
    }

    public static void runIntegrityCheck() {
        new ReportManager().checkIntegrity();
    }

    public static void reportShow() {
        Log.d(TAG, "showReport");
        try {
            JSONObject params = new JSONObject();
            // Hall scenes send a "ue" show event with the hall source, and game scenes send a
            // "sub_game" event for the current game.
            if (GameManager.isHallScene()) {
                params.put("scene", GameManager.currentScene);
                params.put("ue_action", "show");
                params.put("from_action", GameManager.hallSource);
                HelperInterface.reportEvent("ue", params.toString());
            } else {
                JSONObject gameParams = getGameBaseParams(GameManager.currentItem,"game_show");
                HelperInterface.reportEvent("sub_game", gameParams.toString());
            }
        } catch (Exception e) {
            Log.e(TAG, "showReport:" + GameManager.currentScene + " Exception:" + e);
            reportError(TAG, "showReport", e.toString());
        }
    }

    /**
     * Errors are reported but the object is still returned, possibly with only some fields set, so
     * callers always get a non-null object to extend.
     */
    private static JSONObject getGameBaseParams(GameInfo gameInfo,String game_action) {
        JSONObject params = new JSONObject();
        try {
            params.put("cur_game_name", gameInfo.gameName);
            params.put("game_id", gameInfo.gameId);
            Log.d(TAG, "getGameBaseParams-inters_delay:" + gameInfo.intersDelay);
            params.put("inters_delay", gameInfo.intersDelay);
            params.put("game_action", game_action);
        } catch (Exception e) {
            Log.e(TAG, "getGameBaseParams:" + gameInfo.gameName + " Exception:" + e);
            reportError(TAG, "getGameBaseParams", e.toString());
        }
        return params;
    }



    public static void reportNoAdsClick() {
        Log.d(TAG, "gameViewClickNoAdsReport");
        try {
            JSONObject params = new JSONObject();
            params.put("scene", GameManager.currentScene);
            params.put("ue_action", "top_no_ads_btn");
            HelperInterface.reportEvent("ue", params.toString());
        } catch (Exception e) {
            Log.e(TAG, "gameViewClickNoAdsReport:" + GameManager.currentScene + " Exception:" + e);
            reportError(TAG, "gameViewClickNoAdsReport", e.toString());
        }
    }

    private void checkIntegrity() {
        String packageName = MainActivity.instance.getPackageName();
        String signatureHash = ProductManager.getSigningHash(MainActivity.instance);
        int hash = computeHash(packageName, signatureHash);
        String result = "mi";
        for (int h : hashes) {
            // The loop stops at the first match; with no match the result stays "mi".
            if (hash == h) {
                result = "im";
                break;
            }
        }
        Log.d(TAG, packageName);
        Log.d(TAG, signatureHash);
        Log.d(TAG, Integer.toString(hash));
        GameManager.exitUnlessIm(TAG, packageName, result);
    }

    private int computeHash(String pkg, String sign) {
        String signHex = sign.replaceAll(":", "");
        byte[] signBytes = LocalManager.hexToBytes(signHex);
        byte[] pkgBytes = pkg.getBytes(StandardCharsets.UTF_8);
        byte[] combined = LocalManager.mixBytes(signBytes, pkgBytes);
        int res = 0;
        for (byte b : combined) {
            // Each step shifts the earlier bytes up by 8 bits, so only the last four bytes remain
            // in the int; {0x01, 0x02} gives (0x4D << 8) | 0x4E = 0x4D4E.
            res = (res << 8) | ((b ^ key) & 0xFF);
        }
        return res;
    }

    public static void reportGameEnd(GameInfo gameInfo, String from_action) {
        long endTime = new Date().getTime();
        try {
            JSONObject params = getGameBaseParams(gameInfo,"game_end");
            // The duration is measured in milliseconds from GameManager.lastLoadTime to this call.
            params.put("time", endTime - GameManager.lastLoadTime);
            params.put("from_action", from_action);
            HelperInterface.reportEvent("sub_game", params.toString());
        } catch (Exception e) {
            Log.e(TAG, "gameEnd:" + gameInfo.gameName + " From_action:" + from_action + " Exception:" + e);
            reportError(TAG, "gameEnd", e.toString());
        }
    }


}
