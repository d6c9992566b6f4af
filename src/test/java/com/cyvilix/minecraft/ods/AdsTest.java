package com.cyvilix.minecraft.ods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyvilix.minecraft.ods.ads.AdsManager;
import com.cyvilix.minecraft.ods.ads.AdsPrefs;
import com.cyvilix.minecraft.ods.ads.FullAdListener;
import com.cyvilix.minecraft.ods.ads.VideoAdListener;
import com.cyvilix.minecraft.ods.api.AppPrefs;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mosdminecraft.youngstermods.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

import lib.app.base.util.PrefsHelper;

/** JOBS.md row 14: the ad manager and the ad settings it rests on. */
public class AdsTest extends AppTestBase {
    private final StringBuilder calls = new StringBuilder();

    private final FullAdListener full = new FullAdListener() {
        public void onFinished() { calls.append("finished "); }
        public void onClosed() { calls.append("closed "); }
    };

    private final VideoAdListener video = new VideoAdListener() {
        public void onFinished() { calls.append("finished "); }
        public void onRewardClosed() { calls.append("rewarded "); }
    };

    private ViewGroup banner(boolean ads) throws Exception {
        AdsPrefs.saveData(server.config().put("is_ads", ads), app);
        return openDetail(server.post("2")).findViewById(R.id.rlShowBanner);
    }

    private static long minutesAgo(int minutes) {
        return Calendar.getInstance().getTimeInMillis() - minutes * 60000L;
    }

    @Test
    public void detailScreenShowsABannerOnlyWithAdsOn() throws Exception {
        ViewGroup container = banner(true);
        assertEquals(1, container.getChildCount());
        ViewGroup bannerView = container.findViewById(R.id.lnBannerView);
        assertTrue(bannerView.getChildAt(0) instanceof PublisherAdView);
        waitFor(() -> container.getVisibility() == View.VISIBLE);
        assertEquals(0, banner(false).getChildCount());
    }

    @Test
    public void bannerIdsByIndex() {
        assertEquals("banner-2", AppPrefs.getBannerAdmobId(app, 1));
        assertTrue(Arrays.asList("banner-1", "banner-2", "banner-3").contains(AppPrefs.getBannerAdmobId(app, 7)));
    }

    @Test
    public void interstitialSkipsStillCallBackAndTheCloseStartsTheInterval() throws Exception {
        AdsManager ads = AdsManager.getInstance(app);
        FrameLayout container = new FrameLayout(app);
        AdsPrefs.saveData(server.config().put("is_ads", false), app);
        ads.showInterstitial(container, full);
        AdsPrefs.saveData(server.config().put("is_ads", true), app);
        AppPrefs.setCountrySub(app, "VN#US");
        ads.showInterstitial(container, full);
        AppPrefs.setCountrySub(app, "VN");
        AppPrefs.setFullAdmob(app, "");
        ads.showInterstitial(container, full);
        assertEquals("finished finished finished ", calls.toString());
        assertEquals(0, container.getChildCount());

        AppPrefs.setFullAdmob(app, "full-1");
        ads.showInterstitial(container, full);
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, container.getVisibility());
        waitFor(() -> calls.toString().endsWith("closed "));
        assertFalse(AdsPrefs.getInstance(app).canShowAds());
        ads.showInterstitial(container, full);
        assertEquals("finished finished finished closed finished ", calls.toString());
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void rewardedVideoSkipsWithoutIdOrInExcludedCountry() {
        AdsManager ads = AdsManager.getInstance(app);
        FrameLayout container = new FrameLayout(app);
        AppPrefs.setVideoAdmob(app, "");
        ads.showRewardedVideo(container, video);
        AppPrefs.setVideoAdmob(app, "video-1");
        AppPrefs.setCountrySub(app, "US");
        ads.showRewardedVideo(container, video);
        assertEquals("finished finished ", calls.toString());
        AppPrefs.setCountrySub(app, "");
        ads.showRewardedVideo(container, video);
        assertEquals(1, container.getChildCount());
        waitFor(() -> calls.length() > 18);
        assertEquals("finished finished rewarded ", calls.toString());
    }

    @Test
    public void adAndContentIntervals() {
        AdsPrefs prefs = AdsPrefs.getInstance(app);
        assertTrue(prefs.canShowAds());
        PrefsHelper.putLong(AdsPrefs.adsTimeKey, minutesAgo(0), app);
        assertFalse(prefs.canShowAds());
        PrefsHelper.putLong(AdsPrefs.adsTimeKey, minutesAgo(2), app);
        assertTrue(prefs.canShowAds());

        assertFalse(prefs.canShowContent());
        PrefsHelper.putLong(AdsPrefs.contentTimeKey, minutesAgo(1441), app);
        assertTrue(prefs.canShowContent());
    }

    @Test
    public void billingIdsAndSwitches() throws Exception {
        AdsPrefs prefs = AdsPrefs.getInstance(app);
        JSONObject config = new JSONObject().put("iap", true)
                .put("list_product", new JSONArray("[{id:a,disable:true},{id:b},{id:c,disable:false},{id:d,disable:false}]"))
                .put("list_sub", new JSONArray("[{id:s1},{id:s2,disable:false}]"));
        AdsPrefs.saveData(config, app);
        assertEquals("c", prefs.getProductId());
        assertEquals("s2", prefs.getSubId());
        assertTrue(prefs.isBillingEnabled());

        AdsPrefs.saveData(new JSONObject().put("is_product", true), app);
        assertEquals("full_product", prefs.getProductId());
        assertEquals("month_5dola", prefs.getSubId());
        assertTrue(prefs.isBillingEnabled());
        AdsPrefs.saveData(new JSONObject(), app);
        assertFalse(prefs.isBillingEnabled());
    }
}
