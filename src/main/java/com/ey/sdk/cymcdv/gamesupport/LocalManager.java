/*
 * Keeps per-install state in StoreUtils: the midnight of first launch, from which loginDay counts,
 * the launch count and the popup-ad switch. initLocalData loads these into LocalData and
 * LocalManager. It also offers two byte helpers: hex parsing and a merge of two arrays.
 */
package com.ey.sdk.cymcdv.gamesupport;

import android.util.Log;

import com.example.hello.MainActivity;
import com.ey.sdk.base.common.utils.StoreUtils;

import java.util.Calendar;

public class LocalManager {
    static int loginDay = 0;
    // 合并字节数组的算法
    public static byte[] mixBytes(byte[] a, byte[] b) {

        // 判断哪个数组短，决定循环次数
        if (a.length < b.length) {
            // The arrays are swapped so that a is the longer one; the result has a's length.
            byte[] temp = a;
            a = b;
            b = temp;
        }

        byte[] result = a.clone();
        int index = 0;
        double ratio = (double) a.length / b.length;

        for (int i = 0; i < b.length; i++) {
            index = (int) Math.floor(i * ratio);
            // Each byte of b is added, with byte wraparound, at a position spread across a.
            // Example: lengths 4 and 2 give ratio 2, so b[0] goes to index 0 and b[1] to index 2.
            // Equal lengths give an element-wise sum.
            result[index] += b[i];
        }

        return result;
    }

    // 暂存登陆时间的离线记录
    private static void initLoginDay() {
        long loginTime = StoreUtils.getLong(MainActivity.instance, "firstAppStartTime", 0L);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // The first launch stores today's midnight, so later launches compare midnight to
        // midnight.
        if (loginTime == 0) {
            // 今天0点
            loginTime = today.getTimeInMillis();
            StoreUtils.putlong(MainActivity.instance, "firstAppStartTime", loginTime);
            loginDay = 0;
        } else {
           // Example: a stored midnight three days before today's gives 3×86400000 ms, which is 3.
           // Math.round absorbs a day that is an hour short or long. A negative count, from the
           // clock moving back, is clamped to 0.
           loginDay = (int) Math.round((today.getTimeInMillis() - loginTime) / (24 * 60 * 60 * 1000.0));
           if(loginDay < 0){
               loginDay = 0;
           }
        }

        Log.d("LocalManager", "first appStart time:" + loginTime);
        Log.d("LocalManager", "login day:" + loginDay);
    }

    public static void initLocalData() {
        initLoginDay();
        countAppStart();
        // The current in-memory value, true by default, serves as the fallback when nothing is
        // stored.
        LocalData.popupAdSwitch = StoreUtils.getBoolean(MainActivity.instance, "popupAdSwitch",
                LocalData.popupAdSwitch);
    }

    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            // An odd length gets a leading "0": "abc" becomes "0abc", which gives two bytes, 0x0a
            // and 0xbc.
            hex = "0" + hex;
        }

        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            int high = Character.digit(hex.charAt(i), 16);
            int low = Character.digit(hex.charAt(i + 1), 16);
            bytes[i / 2] = (byte) ((high << 4) + low);
        }
        return bytes;
    }

    public static void setPopupAdSwitch(boolean open) {
        LocalData.popupAdSwitch = open;
        StoreUtils.putBoolean(MainActivity.instance, "popupAdSwitch", LocalData.popupAdSwitch);
        Log.d("LocalManager", "LocalData.popupAdSwitch:" + LocalData.popupAdSwitch);
        Log.d("LocalManager", "StoreUtils::LocalData.popupAdSwitch:"
                + StoreUtils.getBoolean(MainActivity.instance, "popupAdSwitch", LocalData.popupAdSwitch));
    }

    private static void countAppStart() {
        LocalData.appStartCount = StoreUtils.getInt(MainActivity.instance, "appStartCount", 0);
        // The first launch stores 1; each later call to initLocalData adds one.
        LocalData.appStartCount++;
        StoreUtils.putInt(MainActivity.instance, "appStartCount", LocalData.appStartCount);
    }
}
