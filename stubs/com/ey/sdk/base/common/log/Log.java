/*
 * Calls without a tag log under EasySDK, and Hall.logged with no tag still counts them.
 */
package com.ey.sdk.base.common.log;

/**
 * Stand-in for the ad/billing SDK's log: hands on to android.util.Log.
 */
public class Log {
    private static final String TAG = "EasySDK";

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }
}
