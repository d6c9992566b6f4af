/*
 * Shows banner, interstitial and rewarded-video ads in containers the caller supplies, gated by
 * the flags and timestamps in AdsPrefs and the ad unit ids and country list in AppPrefs. A single
 * shared instance is created by the first getInstance call and keeps that call's context for every
 * later request. Interstitial and rewarded ads put a placeholder layout in the container while
 * loading, hide it once the ad loads or fails, and report the outcome to the caller's listener.
 * Analytics events are logged when an ad shows, closes or fails to load.
 */
package com.cyvilix.minecraft.ods.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.mosdminecraft.youngstermods.R;
import com.cyvilix.minecraft.ods.api.AppPrefs;
import com.cyvilix.minecraft.ods.api.FetchTask;
import com.cyvilix.minecraft.ods.analytics.AnalyticsTracker;
import lib.app.base.task.ApiCallback;

public class AdsManager {
    /**
     * Set by the first getInstance call; no lock guards its creation.
     */
    public static AdsManager instance;

    private PublisherInterstitialAd interstitialAd;
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;
    /**
     * The context from the first getInstance call; later calls that pass other contexts still use
     * this one.
     */
    Context context;

    public AdsManager(Context context) {
        this.context = context;

    }

    /**
     * Replaces whatever the container holds with the dialog_ads layout and shows it;
     * hidePlaceholder only hides the container, so the placeholder stays inside it.
     */
    private static void showPlaceholder(Context context, ViewGroup container) {
        View placeHolder = LayoutInflater.from(context).inflate(R.layout.dialog_ads, null);
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        container.addView(placeHolder);
    }


    /**
     * Each ad load uses a fresh request built with no extra options.
     */
    private com.google.android.gms.ads.doubleclick.PublisherAdRequest buildAdRequest() {
        return new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder().build();
    }

    public static AdsManager getInstance(Context context) {
        if (instance == null)
            instance = new AdsManager(context);
        return instance;
    }

    private static void hidePlaceholder(ViewGroup container) {
        container.setVisibility(View.GONE);
    }

    /**
     * Starts a FetchTask with request code 2; both callbacks only defer to ApiCallback's defaults,
     * so this method adds no handling of its own.
     */
    public void loadAdConfig() {
        new FetchTask(new ApiCallback() {
            @Override
            public void onSuccess(int request, Object data, String url) {
                super.onSuccess(request, data, url);

            }

            @Override
            public void onError(int request, String url) {
                super.onError(request, url);
            }
        }, 2,context).execute();
    }

    public void initialize(Context context) {
        MobileAds.initialize(context);
    }

    /**
     * index chooses which stored banner id AppPrefs returns; ProductListAdapter passes 2.
     */
    public void showBanner(final ViewGroup container, com.google.android.gms.ads.AdSize adSize, int index) {
        if(!AdsPrefs.getInstance(context).isAdsEnabled()) {
            return;
        }
        // The wrapper is added to the container before the id check, so even with an empty id the
        // container gains a child, which is what ProductListAdapter's child-count check depends
        // on.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_ads, null);
        LinearLayout linearLayout = view.findViewById(R.id.lnBannerView);
        container.addView(view);
        final String id = AppPrefs.getBannerAdmobId(context, index);
        if (id.isEmpty()) {
            return;
        }

        final com.google.android.gms.ads.doubleclick.PublisherAdView adView = new com.google.android.gms.ads.doubleclick.PublisherAdView(context);
        adView.setAdSizes(adSize);
        adView.setAdUnitId(id);
        adView.loadAd(buildAdRequest());
        linearLayout.addView(adView);
        // A failed load hides the whole container, and a successful one makes it visible.
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                container.setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                container.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The checks run in order: ads flag, country list, time since the last closed interstitial,
     * then ad unit id; any failed check calls onFinished at once and shows nothing.
     */
    public void showInterstitial(final ViewGroup container, final FullAdListener listener) {
        if(!AdsPrefs.getInstance(context).isAdsEnabled()) {
            listener.onFinished();
            return;
        }
        // Example: locale country "us" becomes "US", and a stored list "US#GB" splits into US and
        // GB, so the match ends the call here.
        String country = context.getResources().getConfiguration().locale.getCountry().toUpperCase();
        String[] countrySub = AppPrefs.getCountrySub(context).split("#");

        // No ads for the listed countries
        for (int i = 0; i < countrySub.length; i++) {
            if (country.equals(countrySub[i])) {
                listener.onFinished();
                return;
            }
        }
        // canShowAds is false until the configured interval has passed since saveAdsTime, which
        // runs only when an interstitial closes.
        if(!AdsPrefs.getInstance(context).canShowAds()) {
            listener.onFinished();
            return;
        }

        final String id = AppPrefs.getFullAdmob(context);
        if (id.isEmpty()) {
            listener.onFinished();
            return;
        }
        showPlaceholder(context, container);
        interstitialAd = new PublisherInterstitialAd(context);
        interstitialAd.setAdUnitId(id);
        interstitialAd.loadAd(buildAdRequest());
        // On load the ad is shown at once and the listener waits for onAdClosed to hear onClosed;
        // a load failure hides the placeholder and calls onFinished instead.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                hidePlaceholder(container);
                listener.onFinished();
                AnalyticsTracker.getInstance(context).logEvent("false_full");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                hidePlaceholder(container);
                interstitialAd.show();
                AnalyticsTracker.getInstance(context).logEvent("show_full");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                listener.onClosed();
                // Recording the close time starts the interval that canShowAds checks.
                AdsPrefs.getInstance(context).saveAdsTime();
                AnalyticsTracker.getInstance(context).logEvent("close_full");
            }
        });
    }

    /**
     * Shared by all rewarded calls through the singleton. Opening a video resets it; a reward
     * sets it.
     */
    boolean rewardEarned;

    /**
     * Unlike showInterstitial, this skips the ads-enabled flag and the interval check, and
     * compares the country code as the locale returns it, without upper-casing.
     */
    public void showRewardedVideo(final ViewGroup container, final VideoAdListener listener) {
        final String idVideos = AppPrefs.getVideoAdmob(context);
        if (idVideos.isEmpty()) {
            listener.onFinished();
            return;
        }

        String country = context.getResources().getConfiguration().locale.getCountry();
        String[] countrySub = AppPrefs.getCountrySub(context).split("#");
        for (int i = 0; i < countrySub.length; i++) {
            if (country.equals(countrySub[i])) {
                listener.onFinished();
                return;
            }
        }
        showPlaceholder(context, container);
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);

        rewardedAd.loadAd(idVideos, new com.google.android.gms.ads.AdRequest.Builder().build());


        rewardedAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                // The placeholder is hidden first and the video plays as soon as it loads.
                hidePlaceholder(container);
                rewardedAd.show();
                AnalyticsTracker.getInstance(context).logEvent("show_video");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                rewardEarned = false;
            }

            @Override
            public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
                rewardEarned = true;
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoCompleted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // The listener only hears of the close once a reward was earned
                if(!rewardEarned) return;
                listener.onRewardClosed();
                AnalyticsTracker.getInstance(context).logEvent("close_video");
            }
            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // A load failure reports onFinished; onRewardClosed is never sent in that case.
                listener.onFinished();
                hidePlaceholder(container);
                AnalyticsTracker.getInstance(context).logEvent("false_video");
            }
        });

    }

}
