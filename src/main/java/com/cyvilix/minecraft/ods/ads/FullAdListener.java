/*
 * Callbacks from showInterstitial: onFinished when no ad shows, onClosed after dismissal.
 */
package com.cyvilix.minecraft.ods.ads;

public interface FullAdListener {
    void onFinished();
    void onClosed();
}
