package com.cyvilix.minecraft.ods.updatecontent;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.cyvilix.minecraft.ods.MainActivity;
import com.cyvilix.minecraft.ods.ads.AdsPrefs;

/**
 * Hides the app's launcher entry when the config asks for it on leaving and the content interval
 * since the first launch has passed.
 */
public class LinkHelper {

    public static boolean needsRefresh(Context context) {
        return AdsPrefs.getInstance(context).isOutHide();
    }

    public static boolean needsSetup(Context context) {
        return AdsPrefs.getInstance(context).canShowContent();
    }

    public static void updateAppVisibility(Context context) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, MainActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
