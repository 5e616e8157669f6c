package com.ey.sdk.cymcdv.gamesupport;

// 游戏配置
public class GameConfig {
    public static String defaultSource = "local"; // 默认来源

    public static String defaultOrderList = "[0,1,2]"; // 默认下载顺序列表
    public static double totalPlayTime = 0; // 总时长
    public static double sessionPlayTime = 0; // 当前会话时长
    public static double lastPlayTime = 0; // 上次会话时长

    public static String defaultPlayRecord = "0|0|0|0|0";
    public static String defaultScoreRecord = "0|0"; // 评分列表

    public static double interstitialCounter = 0;
    public static double interstitialDelaySeconds = 10; // 插屏广告默认秒数
    /**
     * Seconds after GameManager is loaded before the hall may show the review prompt; 300 means
     * 300000 ms.
     */
    public static double reviewDelaySeconds = 300;
}
