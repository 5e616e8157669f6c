package com.ey.sdk.base.service;

import android.app.Activity;

/**
 * Stand-in for the SDK's manager: holds the main activity that EasyPlatform.initSDK was given.
 */
public class SDKManager {
    private static SDKManager instance;
    private Activity mainActivity;

    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
