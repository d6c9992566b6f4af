/*
 * Wraps each content, ad-config and notification endpoint in a static method returning an
 * ApiResult. GET calls go through getRequest and POST calls through HttpClient.postJson; both mark
 * a missing reply as no-response and otherwise keep the raw text. On status 1 each method parses
 * the body and sets the outcome as the result's data; a parse failure marks the result as an
 * error, and some methods also report it to MyApplication.trackException.
 */
package com.cyvilix.minecraft.ods.api;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.cyvilix.minecraft.ods.MyApplication;
import com.cyvilix.minecraft.ods.ads.AdsPrefs;
import com.cyvilix.minecraft.ods.keys.AdKeys;
import com.cyvilix.minecraft.ods.keys.PostKeys;
import com.cyvilix.minecraft.ods.keys.UserKeys;

import java.util.ArrayList;

import lib.app.base.model.ProductItem;
import lib.app.base.net.HttpConfig;
import lib.app.base.net.HttpManager;
import lib.app.base.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiService {
    public static ApiResult getCategories() {
        ApiResult result = getRequest("http://content.example/category.php");
        // Status 1 means a body arrived; any other status is returned unchanged without parsing,
        // and the later methods follow the same check.
        if (result.getStatus() != 1) {
            return result;
        }
        try {
            String body = result.getBody();
            result.setData(JsonUtils.parseItems(body));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            result.setError();
            MyApplication.getInstance().trackException(e);
            return result;
        }
    }

    /**
     * Fetches ad settings and stores them in AdsPrefs and AppPrefs; callers read the ids from
     * preferences rather than from the result.
     */
    public static ApiResult loadAdsConfig(Context context) {
        ApiResult result = getRequest("http://adconfig.example/setting/admob/get_adsid.php?app_id=com.mosdminecraft.youngstermods");
        if (result.getStatus() != 1) {
            return result;
        }
        try {
            // The full response goes to AdsPrefs first, then is parsed a second time here to pull
            // out the individual ids.
            AdsPrefs.saveData(new JSONObject(result.getBody()), context);
            JSONObject jSONObject = new JSONObject(result.getBody());
            String optString = jSONObject.optString("list_ads", "");
            // Without an ad list, the ids are read from the top-level fields
            if (optString.isEmpty() || optString.equals("null")) {
                AppPrefs.setAdmobAppId(context, jSONObject.optString(AdKeys.APP_ID, ""));
                AppPrefs.setBannerAdmobList(context, jSONObject.optString(AdKeys.BANNER_LIST, ""));
                AppPrefs.setFullAdmob(context, jSONObject.optString(AdKeys.FULL, ""));
                AppPrefs.setVideoAdmob(context, jSONObject.optString(AdKeys.VIDEO, ""));
            } else {
                // optString turns list_ads into text whether it is an array or a string holding
                // one. Entries typed admob set the AdMob ids, reading BANNER_LIST; any other type
                // sets the FAN ids, reading BANNER. When two entries share a kind, the later one
                // overwrites the earlier.
                JSONArray array = new JSONArray(optString);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject adObject = array.getJSONObject(i);
                    if (adObject.optString(AdKeys.TYPE, "").equals("admob")) {
                        AppPrefs.setAdmobAppId(context, adObject.optString(AdKeys.APP_ID, ""));
                        AppPrefs.setBannerAdmobList(context, adObject.optString(AdKeys.BANNER_LIST, ""));
                        AppPrefs.setFullAdmob(context, adObject.optString(AdKeys.FULL, ""));
                        AppPrefs.setVideoAdmob(context, adObject.optString(AdKeys.VIDEO, ""));
                    } else {
                        AppPrefs.setFanAppId(context, adObject.optString(AdKeys.APP_ID, ""));
                        AppPrefs.setBannerFan(context, adObject.optString(AdKeys.BANNER, ""));
                        AppPrefs.setFullFan(context, adObject.optString(AdKeys.FULL, ""));
                        AppPrefs.setVideoFan(context, adObject.optString(AdKeys.VIDEO, ""));
                    }
                }
            }
            // These four fields are read from the top level in both branches.
            AppPrefs.setCountrySub(context, jSONObject.optString(AdKeys.IS_COUNTRY_SUB, ""));
            AppPrefs.setCountryContent(context, jSONObject.optString(AdKeys.IS_COUNTRY_CONTENT, ""));
            AppPrefs.setLinkApk(context, jSONObject.optString("link_apk", ""));
            AppPrefs.setAppId(context, jSONObject.optString("id_app_apk", ""));
            // The data becomes the marker string OK, since the values now live in preferences.
            result.setData("OK");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            result.setError();
            MyApplication.getInstance().trackException(e);
            return result;
        }
    }

    /**
     * Each GET first sets a default-built HttpConfig on the shared HttpManager; a null reply
     * becomes no-response, otherwise the text is stored as data for the caller to parse.
     */
    private static final ApiResult getRequest(String url) {
        HttpManager httpManager = HttpManager.getInstance();
        HttpConfig.Builder builder = new HttpConfig.Builder();
        httpManager.setConfig(builder.build());
        String getResponse = httpManager.get(url);
        ApiResult apiResult = new ApiResult();
        if (getResponse == null) {
            apiResult.setNoResponse();
        } else {
            apiResult.setData(getResponse);
        }
        return apiResult;
    }

    /**
     * Adds the item's query with ? when the URL has none and & otherwise: page plus a=1 gives
     * page?a=1, while page?x=1 gives page?x=1&a=1. A null item leaves the URL unchanged.
     */
    public static String buildUrl(String url, ProductItem productItem) {
        if (productItem == null) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + productItem.toQuery();
    }

    public static ApiResult getComments(ProductItem productItem) {
        // The base URL already has a query, so the item's fields follow an &.
        ApiResult result = getRequest(buildUrl("http://content.example/api.php?comment&pid=1", productItem));
        if (result.getStatus() != 1) {
            return result;
        }
        try {
            result.setData(JsonUtils.parseItems(result.getBody()));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            result.setError();
            MyApplication.getInstance().trackException(e);
            return result;
        }
    }

    /**
     * Collects app and device state into one JSON object, posts it to the notification endpoint,
     * and parses the reply as a single object.
     */
    public static ApiResult registerPush(Context mContext) {
        PowerManager powerManager = (PowerManager) mContext.getSystemService("power");
        ProductItem pushObject = new ProductItem();
        pushObject.put(UserKeys.LAST_MESSAGE_ID, AppPrefs.getLastMessageId(mContext));
        pushObject.put(UserKeys.APPLICATION_ID, "com.mosdminecraft.youngstermods");
        // The version code is a fixed literal rather than read from the package.
        pushObject.put(UserKeys.VERSION_CODE, 101);
        // The country code comes from the configuration locale, uppercased.
        pushObject.put(UserKeys.COUNTRY, mContext.getResources().getConfiguration().locale.getCountry().toUpperCase());
        pushObject.put(UserKeys.UID, AppPrefs.getImei(mContext));
        pushObject.put(UserKeys.NAME_PHONE, Build.MANUFACTURER);
        pushObject.put(UserKeys.MODEL_PHONE, Build.MODEL);
        pushObject.put(UserKeys.VERSION_PHONE, Build.VERSION.RELEASE);
        pushObject.put(UserKeys.ID_TOKEN, AppPrefs.getTokenId(mContext));
        // The screen field, On or Off, is added only on API 20 and up, where
        // PowerManager.isInteractive is available.
        if (Build.VERSION.SDK_INT >= 20) {
            String str;
            String screenState;
            if (!powerManager.isInteractive()) {
                str = UserKeys.STATUS_SCREEN;
                screenState = "Off";
            } else {
                str = UserKeys.STATUS_SCREEN;
                screenState = "On";
            }
            pushObject.put(str, screenState);
        }
        // These values come from AppPrefs and AdsPrefs defaults when nothing is stored, such as
        // the current time for the last request time.
        pushObject.put(UserKeys.LAST_TIME_REQUEST, AppPrefs.getTimeLast(mContext));
        pushObject.put(UserKeys.LAST_LINK, AppPrefs.getLinkShow(mContext));
        pushObject.put(UserKeys.LAST_STATUS, AppPrefs.getStatusRequestLast(mContext));
        pushObject.put(UserKeys.INSTALLED_AT, AdsPrefs.getLastContentTime(mContext));

        ApiResult newApiResult = HttpClient.getInstance().postJson("https://notify.example/api/notification", pushObject);
        if (newApiResult.getStatus() != 1) {
            return newApiResult;
        }
        String body = newApiResult.getBody();
        try {
            newApiResult.setData(JsonUtils.parseObject(body));
            return newApiResult;
        } catch (JSONException e) {
            e.printStackTrace();
            newApiResult.setError();
            return newApiResult;
        }
    }

    /**
     * Same as getCategories, with the item's fields appended as a query.
     */
    public static ApiResult getCategoriesFor(ProductItem param) {
        ApiResult newApiResult = getRequest(buildUrl("http://content.example/category.php", param));
        if (newApiResult.getStatus() != 1) {
            return newApiResult;
        }
        try {
            newApiResult.setData(JsonUtils.parseItems(newApiResult.getBody()));
            return newApiResult;
        } catch (Exception e) {
            e.printStackTrace();
            newApiResult.setError();
            MyApplication.getInstance().trackException(e);
            return newApiResult;
        }
    }

    /**
     * A parse failure here becomes an error but, unlike getCategories, is not passed to
     * trackException.
     */
    public static ApiResult saveComment(ProductItem param) {
        ApiResult ret = HttpClient.getInstance().postJson("http://content.example/api.php?savecomment", param);
        if (ret.getStatus() != 1) {
            return ret;
        }
        String body = ret.getBody();
        try {
            ret.setData(JsonUtils.parseObject(body));
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            ret.setError();
            return ret;
        }
    }

    /**
     * Only JSONException is caught, so any other exception thrown while parsing reaches the
     * caller.
     */
    public static ApiResult sendReaction(ProductItem param) {
        String url = "http://content.example/api.php?reaction=like&pid=1";
        ApiResult newApiResult = HttpClient.getInstance().postJson(url, param);
        if (newApiResult.getStatus() != 1) {
            return newApiResult;
        }
        // url is reused to hold the reply body.
        url = newApiResult.getBody();
        try {
            newApiResult.setData(JsonUtils.parseObject(url));
            return newApiResult;
        } catch (JSONException e) {
            e.printStackTrace();
            newApiResult.setError();
            return newApiResult;
        }
    }

    /**
     * Same flow as sendReaction, posting to the view-count endpoint; only JSONException is caught.
     */
    public static ApiResult sendPostCount(ProductItem param) {
        String url = "http://content.example/api.php?postcount=view&pid=1";
        ApiResult newApiResult = HttpClient.getInstance().postJson(url, param);
        if (newApiResult.getStatus() != 1) {
            return newApiResult;
        }
        url = newApiResult.getBody();
        try {
            newApiResult.setData(JsonUtils.parseObject(url));
            return newApiResult;
        } catch (JSONException e) {
            e.printStackTrace();
            newApiResult.setError();
            return newApiResult;
        }
    }

    /**
     * The body must be a JSON array; parseItemList converts it and that list becomes the data.
     */
    public static ApiResult getMinionList(ProductItem pushObject) {
        ApiResult newApiResult = getRequest(buildUrl("http://content.example/api.php?s=minion", pushObject));
        if (newApiResult.getStatus() != 1) {
            return newApiResult;
        }
        String url = newApiResult.getBody();
        try {
            JSONArray array = new JSONArray(url);
            ArrayList<ProductItem> items = JsonUtils.parseItemList(array);
            for (int i = 0; i < array.length(); i++) {
                ProductItem item = new ProductItem();
                JSONObject jSONObject = array.getJSONObject(i);
                item.put(PostKeys.IMAGE, jSONObject.optString(PostKeys.IMAGE));
                item.put(PostKeys.NAME, jSONObject.optString(PostKeys.NAME));
            }
            newApiResult.setData(items);
            return newApiResult;
        } catch (JSONException e) {
            e.printStackTrace();
            newApiResult.setError();
            return newApiResult;
        }
    }

    /**
     * Fetches the fixed cat=5 category link and parses it the same way as getCategories.
     */
    public static ApiResult getFeaturedCategory(ProductItem param) {
        String catLink1 = "http://content.example/category.php?cat=5";
        ApiResult newApiResult = getRequest(catLink1);
        if (newApiResult.getStatus() != 1) {
            return newApiResult;
        }
        try {
            newApiResult.setData(JsonUtils.parseItems(newApiResult.getBody()));
            return newApiResult;
        } catch (Exception e) {
            e.printStackTrace();
            newApiResult.setError();
            MyApplication.getInstance().trackException(e);
            return newApiResult;
        }
    }
}
