/*
 * Shared mutable app state: the popup-ad switch and the launch count.
 */
package com.ey.sdk.cymcdv.gamesupport;

public class LocalData {
    public static boolean popupAdSwitch = true; // 广告弹窗开关
    public static int appStartCount = 0;
}
