// Stand-in for Google Mobile Ads' AdListener: the callbacks the app overrides, doing nothing by default.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
