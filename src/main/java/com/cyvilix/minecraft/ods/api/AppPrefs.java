/*
 * Stores and reads app settings as keyed entries through PrefsHelper, each getter passing the
 * default returned when its key was never written. ApiService.loadAdsConfig fills the ad ids,
 * country flags, apk link and app id, and ApiService.registerPush reads the message id, token,
 * link, status and time values back. Each setter and getter pair must use the same key string.
 */
package com.cyvilix.minecraft.ods.api;

import android.content.Context;
import android.provider.Settings;

import java.util.Calendar;
import java.util.Random;

import lib.app.base.util.PrefsHelper;

public class AppPrefs {
    public static String getCategoryId(Context context) {
        // With nothing stored, the key name itself comes back as the default.
        return PrefsHelper.get("TYPE_CAT_ID", context, "TYPE_CAT_ID");
    }

    /**
     * Splits the #-joined list saved by setBannerAdmobList; an index past the end picks a random
     * entry. For example, a stored a#b#c with index 1 gives b, and with index 5 gives any of a, b
     * or c.
     */
    public static String getBannerAdmobId(Context context, int index) {
        String[] bannerAdmobIds = PrefsHelper.get("banner_admob_list", context, "").split("#");
        try {
            // Out-of-range indexes pick a random banner id
            if (index >= bannerAdmobIds.length) {
                return bannerAdmobIds[new Random().nextInt(bannerAdmobIds.length)];
            }
        } catch (Exception e) {
            // An exception from the random pick returns an empty id.
            return "";
        }
        return bannerAdmobIds[index];
    }

    public static void setCategoryId(Context context, String id) {
        PrefsHelper.put("TYPE_CAT_ID", id, context);
    }

    public static void setLiked(String postId, Context context, boolean isLiked) {
        // Each post has its own key, like followed by the post id, with false until set.
        PrefsHelper.put("like" + postId, Boolean.valueOf(isLiked), context);
    }

    public static boolean isLiked(String postId, Context context) {
        return PrefsHelper.get("like" + postId, context, Boolean.valueOf(false));
    }

    public static String getCountryContent(Context context) {
        // Country flags are stored as raw strings from the ad config, empty by default.
        return PrefsHelper.get("is_country_content", context, "");
    }

    public static void setInstallCount(Context context, int count) {
        // setInstallCount and getInstallCount share this key string, so both must change together.
        PrefsHelper.put("intall", Integer.valueOf(count), context);
    }

    public static void setCountryContent(Context context, String country) {
        PrefsHelper.put("is_country_content", country, context);
    }

    public static String getCountrySub(Context context) {
        return PrefsHelper.get("is_country_sub", context, "");
    }

    public static void setCountrySub(Context context, String country) {
        PrefsHelper.put("is_country_sub", country, context);
    }

    public static String getAppId(Context context) {
        // Holds id_app_apk from the ad config, written by setAppId.
        return PrefsHelper.get("id_app_apk", context, "");
    }

    public static void setAdmobAppId(Context context, String appId) {
        PrefsHelper.put("app_id_admob", appId, context);
    }

    public static String getFullAdmob(Context context) {
        return PrefsHelper.get("full_admob", context, "");
    }

    public static void setFanAppId(Context context, String appId) {
        PrefsHelper.put("app_id_fan", appId, context);
    }

    public static String getOnesignalId(Context context) {
        return PrefsHelper.get("id_onesignal", context, "");
    }

    public static void setBannerAdmobList(Context context, String list) {
        // Stores the #-joined banner list that getBannerAdmobId splits.
        PrefsHelper.put("banner_admob_list", list, context);
    }

    public static String getVideoAdmob(Context context) {
        return PrefsHelper.get("video_admob", context, "");
    }

    public static void setBannerFan(Context context, String bannerId) {
        PrefsHelper.put("banner_fan", bannerId, context);
    }

    public static String getImei(Context context) {
        // Prefers the advertising id and falls back to ANDROID_ID
        String advertisingId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        // AdvertisingIdClient may not be called on the main thread; any exception it throws keeps
        // the ANDROID_ID value.
        try {
            advertisingId = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
        }
        return advertisingId;
    }

    public static void setFullAdmob(Context context, String fullId) {
        PrefsHelper.put("full_admob", fullId, context);
    }

    public static String getLinkApk(Context context) {
        return PrefsHelper.get("link_apk", context, "");
    }

    public static void setLinkApk(Context context, String link) {
        PrefsHelper.put("link_apk", link, context);
    }

    public static void setAppId(Context context, String appId) {
        PrefsHelper.put("id_app_apk", appId, context);
    }

    public static void setFullFan(Context context, String fullId) {
        PrefsHelper.put("full_fan", fullId, context);
    }

    public static String getLinkShow(Context context) {
        // Last shown link, sent by registerPush; empty until setLinkShow runs.
        return PrefsHelper.get("link_show", context, "");
    }

    public static void setOnesignalId(Context context, String onesignal) {
        PrefsHelper.put("id_onesignal", onesignal, context);
    }

    public static String getLastMessageId(Context context) {
        // Defaults to the string 0 before any message id is saved.
        return PrefsHelper.get("lastMessageId", context, "0");
    }

    public static void setVideoAdmob(Context context, String videoId) {
        PrefsHelper.put("video_admob", videoId, context);
    }

    public static String getStatusRequestLast(Context context) {
        // Defaults to new until setStatusRequestLast stores a status.
        return PrefsHelper.get("status_request_last", context, "new");
    }

    public static void setVideoFan(Context context, String videoId) {
        PrefsHelper.put("video_fan", videoId, context);
    }

    public static long getTimeLast(Context context) {
        // With nothing stored, the current time is returned; updateTimeLast saves the time of its
        // own call.
        return PrefsHelper.get("time_last", context, Long.valueOf(Calendar.getInstance().getTimeInMillis()));
    }

    public static void setLinkShow(Context context, String lastLink) {
        PrefsHelper.put("link_show", lastLink, context);
    }

    public static String getTokenId(Context context) {
        // Token read by registerPush; it stays empty until setTokenId runs.
        return PrefsHelper.get("id_token", context, "");
    }

    public static void setLastMessageId(Context context, String messageId) {
        PrefsHelper.put("lastMessageId", messageId, context);
    }

    public static int getInstallCount(Context context) {
        // Returns 0 until setInstallCount has run.
        return PrefsHelper.get("intall", context, 0);
    }

    public static void setStatusRequestLast(Context context, String status) {
        PrefsHelper.put("status_request_last", status, context);
    }

    public static void updateTimeLast(Context context) {
        PrefsHelper.put("time_last", Long.valueOf(Calendar.getInstance().getTimeInMillis()), context);
    }

    public static void setTokenId(Context context, String tokenId) {
        PrefsHelper.put("id_token", tokenId, context);
    }
}
