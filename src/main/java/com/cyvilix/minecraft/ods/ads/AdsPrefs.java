/*
 * Reads the ad configuration JSON that saveData stores under "dataAds", plus timestamps for the
 * last closed ad and the last shown content, and answers whether ads or content may show now. Each
 * getter reads and parses the stored JSON again, so a new saveData takes effect on the next call.
 * Keys missing from the JSON fall back to defaults: flags to false, intervals to one minute, ids
 * to fixed fallback strings.
 */
package com.cyvilix.minecraft.ods.ads;

import android.content.Context;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lib.app.base.util.PrefsHelper;

public class AdsPrefs {
    Context context;
    /**
     * Names both the prefs key of the last content time and the JSON key of the content interval.
     */
    public static String contentTimeKey = "time_show_content";
    public static String adsTimeKey = "timeShowAds";

    public AdsPrefs(Context context) {
        this.context = context;

    }

    public static AdsPrefs instance;

    public static AdsPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AdsPrefs(context);
        }
        return instance;
    }

    public static void saveData(JSONObject object, Context context) {
        PrefsHelper.putString("dataAds", object.toString(), context);
    }

    public static long getLastContentTime(Context context) {
        return PrefsHelper.getLong(contentTimeKey, context, Calendar.getInstance().getTimeInMillis());
    }

    public static long getLastAdsTime(Context context) {
        return PrefsHelper.getLong(adsTimeKey, context, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Example: time_show 3 gives 180000 ms; an ad closed 120000 ms ago gives 120000 <= 180000, so
     * false. With no saved time, ads are allowed.
     */
    public boolean canShowAds() {
        if (!PrefsHelper.contains(adsTimeKey, context))
            return true;
        long timeShowAds = Calendar.getInstance().getTimeInMillis() - getLastAdsTime(context);
        return timeShowAds <= getShowAdsIntervalMillis() ? false : true;
    }

    /**
     * With no saved content time the default is now, so the elapsed time is near zero and this
     * stays false until saveContentTime has run and the interval has passed.
     */
    public boolean canShowContent() {
        long timeShowContent = Calendar.getInstance().getTimeInMillis() - getLastContentTime(context);
        return timeShowContent > getContentIntervalMillis();
    }

    /**
     * Stored text that doesn't parse as a JSON object leaves the empty object, so every getter
     * falls back to its default.
     */
    public JSONObject getDataAds() {
        JSONObject dataAds = new JSONObject();
        try {
            String data = PrefsHelper.getString("dataAds", context);
            dataAds = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataAds;
    }

    /**
     * Returns the id of the first entry whose "disable" is explicitly false, since entries without
     * that key count as disabled. A missing or unparsable list throws inside new JSONArray and
     * reaches the fallback, while a chosen entry without "id" returns an empty string.
     */
    public String getProductId() {
        try {
            JSONObject file = getDataAds();
            JSONArray list = new JSONArray(file.optString("list_product", ""));
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                boolean disable = o.optBoolean("disable", true);
                if (!disable) {
                    return o.optString("id", "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "full_product";
    }

    /**
     * Same selection as getProductId, over "list_sub".
     */
    public String getSubId() {
        try {
            JSONObject file = getDataAds();
            JSONArray list = new JSONArray(file.optString("list_sub", ""));
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                boolean disable = o.optBoolean("disable", true);
                if (!disable) {
                    return o.optString("id", "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "month_5dola";
    }

    /**
     * Turns minutes into milliseconds with int arithmetic; values up to 35791 minutes fit.
     */
    public int getShowAdsIntervalMillis() {
        return getDataAds().optInt("time_show", 1) * 1000 * 60;
    }

    public int getContentIntervalMillis() {
        return getDataAds().optInt(contentTimeKey, 1) * 1000 * 60;
    }

    public boolean isApk() {
        return getDataAds().optBoolean("is_apk", false);
    }

    public boolean isAdsEnabled() {
        return getDataAds().optBoolean("is_ads", false);
    }

    public boolean isIap() {
        return getDataAds().optBoolean("iap", false);
    }

    public boolean isInHide() {
        return getDataAds().optBoolean("is_in_hide", false);
    }

    public boolean isOutHide() {
        return getDataAds().optBoolean("is_out_hide", false);
    }

    public boolean isProduct() {
        return getDataAds().optBoolean("is_product", false);
    }

    /**
     * True when either the iap or the is_product flag is set.
     */
    public boolean isBillingEnabled() {
        return isIap() || isProduct();
    }

    public void saveContentTime() {
        PrefsHelper.putLong(contentTimeKey, Calendar.getInstance().getTimeInMillis(), context);
    }

    public void saveAdsTime() {
        PrefsHelper.putLong(adsTimeKey, Calendar.getInstance().getTimeInMillis(), context);
    }

}
