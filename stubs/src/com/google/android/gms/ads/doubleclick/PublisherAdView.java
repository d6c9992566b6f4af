// Stand-in for Google Mobile Ads' PublisherAdView: an empty banner view that loads when it has a
// unit id and fails without one. No network, no real ad.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

import java.util.function.Supplier;

public class PublisherAdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        reportLoad(adUnitId, () -> adListener);
    }

    /**
     * Loaded with a unit id, failed without one. The listener is read when the result arrives on
     * the main looper, as the app may set it after loadAd.
     */
    static void reportLoad(String adUnitId, final Supplier<AdListener> listener) {
        final boolean loaded = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener adListener = listener.get();
                if (adListener == null) return;
                if (loaded) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id"));
                    adListener.onAdFailedToLoad(1);
                }
            }
        });
    }
}
