package com.ey.sdk.base.listener;

import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;

/**
 * Stand-in for the SDK's billing, sign-in and asset pack listener.
 */
public interface IEasyListener {
    void onPaySuccess(EasyOrder orderInfo);

    void onPayFailed(EasyOrder orderInfo);

    void onQueryResult(String type, boolean state);

    void onLoginResult(UserInfo userInfo);

    void onPadResult(String type, String data);

    void onSnapshotResult(String action, String code, String data);
}
