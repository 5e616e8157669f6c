package com.ey.sdk.base.common.utils;

import android.content.Context;

/**
 * Stand-in for the ad/billing SDK's resource helper.
 */
public class ResourceUtils {

    /**
     * The id of a resource named like "R.drawable.name" in the app's resources, 0 when absent.
     */
    public static int getResourceID(Context context, String name) {
        String[] parts = name.split("\\.");
        if (parts.length != 3) {
            return 0;
        }
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }
}
