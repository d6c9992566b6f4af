/*
 * Checks and requests storage write permission through a static Activity field. The constructor or
 * getInstance must run before the static methods, which read that field; getInstance builds a new
 * instance whenever a different activity is passed.
 */
package com.cyvilix.minecraft.ods.action;

import android.app.Activity;
import android.os.Build;

public class PermissionHelper {
    private static Activity activity;
    private static PermissionHelper instance;

    public PermissionHelper(Activity activity) {
        PermissionHelper.activity = activity;
    }

    public static PermissionHelper getInstance(Activity activity) {
        if (instance == null || activity != PermissionHelper.activity) {
            instance = new PermissionHelper(activity);
        }
        return instance;
    }

    public static Boolean requestStoragePermission() {
        // Below API 23 permission is granted at install, so true is returned; otherwise a missing
        // grant starts a request with code 2 and returns false at once.
        if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE").booleanValue() || Build.VERSION.SDK_INT < 23) {
            return Boolean.valueOf(true);
        }
        activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
        return Boolean.valueOf(false);
    }

    public static Boolean hasPermission(String permission) {
        Boolean hasPermissionGranted = Boolean.valueOf(androidx.core.content.ContextCompat.checkSelfPermission(activity, permission) == 0);
        new StringBuilder().append("hasPermissionGranted: ").append(permission).append(": ").append(hasPermissionGranted).toString();
        return hasPermissionGranted;
    }
}
