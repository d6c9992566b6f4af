/*
 * Two-method listener reporting whether a choice was confirmed or cancelled.
 */
package com.cyvilix.minecraft.ods.action;

public interface ResultListener {
    void onConfirm();

    void onCancel();
}
