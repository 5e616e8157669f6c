package com.ey.sdk.base.listener;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's remote config answer.
 */
public interface ICloudConfigListener {
    void onResult(JSONObject result);
}
