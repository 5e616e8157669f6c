/*
 * Shows an explanation dialog before push permission when HelperInterface reports that one is
 * needed. Confirming hands off to HelperInterface.openPush; declining shows a toast and closes the
 * dialog.
 */
package com.ey.sdk.cymcdv.gamesupport;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.example.hello.MainActivity;
import com.example.hello.R;
import com.dalrevex.sdk.cymcdv.helper.HelperInterface;

/**
 * 推送通知权限辅助类
 */
public class PushPermissionHelper {

    // 满足条件时弹出推送授权说明弹窗
    public static void checkPushPermission() {
        // The dialog appears only when isPushPermission returns true.
        if (HelperInterface.isPushPermission()) {
            showPushRationaleDialog();
        }
    }

    /**
     * 弹出推送授权说明弹窗 (Android 表现形式)
     */
    public static void showPushRationaleDialog() {
        Context context = MainActivity.instance;
        // The dialog is built on MainActivity.instance, so it must be shown on the UI thread while
        // that activity exists.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.notification_rationale_title))
                .setMessage(context.getString(R.string.notification_rationale_message))
                .setPositiveButton(context.getString(R.string.dialog_positive_button), (dialog, which) -> {
                    HelperInterface.openPush();
                })
                .setNegativeButton(context.getString(R.string.dialog_negative_button), (dialog, which) -> {
                    MainActivity.showToast(context.getString(R.string.notification_permission_denied_toast), "short");
                    dialog.dismiss();
                })
                .show();
    }
}
