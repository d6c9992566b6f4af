/*
 * Callbacks from showRewardedVideo: onFinished when nothing plays, onRewardClosed after a reward.
 */
package com.cyvilix.minecraft.ods.ads;

public interface VideoAdListener {
    void onFinished();
    void onRewardClosed();
}
