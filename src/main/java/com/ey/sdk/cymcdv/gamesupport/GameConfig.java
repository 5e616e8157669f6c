/*
 * Mutable static settings for hall order, interstitial timing and the review prompt; any code may
 * reassign them at runtime, and these values hold until then.
 */
package com.ey.sdk.cymcdv.gamesupport;

// 游戏配置
public class GameConfig {
    public static String version = "local"; // 远程参数版本

    public static String hallSort = "[0,1,2]"; // 大厅排序
    public static double intersDelay = 0; // 插屏默认延迟秒数
    public static double newUserAppStartInters = 0; // 新用户启动后插屏等待秒数
    public static double oldUserAppStartInters = 0; // 老用户启动后插屏等待秒数

    public static String intersGrad = "0|0|0|0|0";
    public static String backHomeIntersGradByDay = "0|0"; // 按登录天数的回大厅插屏间隔秒数

    public static double gameIntersInterval = 0;
    public static double gameStartIntersTime = 10; // 进入游戏后插屏等待秒数
    /**
     * GameManager.showReviewIfNeeded waits this many seconds after GameManager is loaded before it
     * offers a review; 300 means 300000 ms.
     */
    public static double reviewDelaySeconds = 300;
}
